/*
 * Wraps a SecureFile's path in a java.io.File and opens it through FileSeekable or FileSource.
 */
package storage;

import java.io.File;
import java.io.FileNotFoundException;

import fragment.ReadableSource;
import fragment.SecureFile;
import fragment.SeekableStream;

/**
 * Opens the app's file objects for reading: random access, or as a byte source.
 */
public class FileAccess {

	public static SeekableStream openSeekable(SecureFile file, String mode) throws FileNotFoundException {
		// mode goes straight to RandomAccessFile, so it must be "r", "rw", "rws" or "rwd".
		return new FileSeekable(new File(file.getPath()), mode);
	}

	public static ReadableSource openSource(SecureFile file) throws FileNotFoundException {
		return new FileSource(new File(file.getPath()));
	}
}
