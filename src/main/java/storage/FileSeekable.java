/*
 * Adds no behaviour: every seek, read and close comes from RandomAccessFile, which must supply all
 * that SeekableStream requires.
 */
package storage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;

import fragment.SeekableStream;

/**
 * A RandomAccessFile seen through SeekableStream.
 */
public class FileSeekable extends RandomAccessFile implements SeekableStream {

	public FileSeekable(File file, String mode) throws FileNotFoundException {
		super(file, mode);
	}
}
