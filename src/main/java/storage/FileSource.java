/*
 * Lets a file be read wherever a ReadableSource is expected: openStream returns the stream itself,
 * and the file's length is recorded once at construction for getSize.
 */
package storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import fragment.ReadableSource;

/**
 * A FileInputStream seen through ReadableSource; the stream views are the object itself.
 */
public class FileSource extends FileInputStream implements ReadableSource {

	private final long size;

	public FileSource(File file) throws FileNotFoundException {
		super(file);
		// Read here only, so later growth of the file is not seen by getSize.
		size = file.length();
	}

	@Override
	public InputStream openStream() {
		return this;
	}

	/** Byte count of the whole file (sizes a buffer that takes it all). */
	@Override
	public int getSize() {
		return (int) size;
	}
}
