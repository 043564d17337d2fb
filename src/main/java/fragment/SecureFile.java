package fragment;

import java.io.File;
import java.io.IOException;

/**
 * File abstraction returned by FileFactory.fileAt; refresh can throw IOException.
 */
public interface SecureFile {

	boolean isEncrypted();

	boolean isReadable();

	boolean isHidden();

	boolean isProtected();

	String getName();

	String getPath();

	long length();

	File getFileRef();

	File getTempFile();

	String getPassword();

	File getParentFile();

	void refresh() throws IOException;

	File[] listFiles();

	String[] getChildNames();

	File getOutputFile();
}
