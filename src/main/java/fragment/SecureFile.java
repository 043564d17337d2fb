/*
 * File-like abstraction mirroring java.io.File methods; getAbsoluteFile and getParentFile return
 * plain java.io.File objects, which FileOpenFragment's temp-file cleanup compares and deletes.
 */
package fragment;

import java.io.File;
import java.io.IOException;

/**
 * File abstraction returned by FileFactory.fileAt; createNewFile can throw IOException.
 */
public interface SecureFile {

	boolean isDirectory();

	boolean delete();

	boolean mkdirs();

	boolean exists();

	String getName();

	String getPath();

	long length();

	File getAbsoluteFile();

	String getAbsolutePath();

	File getParentFile();

	boolean createNewFile() throws IOException;

	File[] listFiles();

	String[] list();
}
