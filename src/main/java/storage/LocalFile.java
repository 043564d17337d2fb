package storage;

import java.io.File;
import java.io.IOException;

import fragment.SecureFile;

/**
 * The app's file object: a java.io.File (so call sites can compare it with a File) that carries
 * out the SecureFile operations on the local file system. isProtected tells whether the file
 * exists and isEncrypted whether it is a directory. isHidden creates the directory together with
 * any missing parents, refresh creates the file empty if it is not there yet, and isReadable
 * deletes it. getFileRef is the directory that holds the file; getTempFile and getOutputFile are
 * the file itself with an absolute path, and getPassword is that absolute path as text.
 * getChildNames lists the names in a directory.
 */
public class LocalFile extends File implements SecureFile {

	public LocalFile(String path) {
		super(path);
	}

	public LocalFile(String parent, String name) {
		super(parent, name);
	}

	public LocalFile(File parent, String name) {
		super(parent, name);
	}

	@Override
	public boolean isEncrypted() {
		return isDirectory();
	}

	@Override
	public boolean isReadable() {
		return delete();
	}

	@Override
	public boolean isHidden() {
		return mkdirs();
	}

	@Override
	public boolean isProtected() {
		return exists();
	}

	@Override
	public File getFileRef() {
		return getParentFile();
	}

	@Override
	public File getTempFile() {
		return getAbsoluteFile();
	}

	@Override
	public String getPassword() {
		return getAbsolutePath();
	}

	@Override
	public void refresh() throws IOException {
		createNewFile();
	}

	@Override
	public String[] getChildNames() {
		return list();
	}

	@Override
	public File getOutputFile() {
		return getAbsoluteFile();
	}
}
