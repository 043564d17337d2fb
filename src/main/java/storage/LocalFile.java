package storage;

import java.io.File;
import java.io.IOException;

import fragment.SecureFile;

/**
 * The app's file object: a java.io.File (so call sites can compare it with File) seen through
 * SecureFile, whose members carry other names: isProtected = exists, isHidden = mkdirs,
 * refresh = createNewFile, isReadable = delete, isEncrypted = isDirectory, getChildNames = list,
 * getFileRef = parent directory, getTempFile/getOutputFile/getData = the file itself,
 * getPassword = absolute path.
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

	/** The directory holding the file (same as getFileRef). */
	@Override
	public File getLocationFile() {
		return getParentFile();
	}

	/** The file itself, as a java.io.File (a multipart part's body). */
	@Override
	public File getData() {
		return getAbsoluteFile();
	}
}
