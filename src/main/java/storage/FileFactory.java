/*
 * Every method returns a new LocalFile built from a path, a directory and a name, or a parent file
 * object and a name; nothing on disk is checked here.
 */
package storage;

import java.io.File;

import fragment.SecureFile;

/**
 * Builds the app's file objects from paths.
 */
public class FileFactory {

	public static SecureFile fileAt(String path) {
		return new LocalFile(path);
	}

	public static SecureFile fileIn(String dir, String name) {
		return new LocalFile(dir, name);
	}

	public static SecureFile childOf(SecureFile dir, String name) {
		return new LocalFile(dir.getPath(), name);
	}

	public static SecureFile childFile(File dir, String name) {
		return new LocalFile(dir, name);
	}
}
