package storage;

import java.io.File;
import java.io.IOException;

import fragment.SecureFile;
import fragment.SeekableStream;

/**
 * Builds the app's file objects from paths, and opens random-access streams on them.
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

	public static SeekableStream openRandomAccess(SecureFile file, String mode) throws IOException {
		return new FileSeekable(new File(file.getPath()), mode);
	}
}
