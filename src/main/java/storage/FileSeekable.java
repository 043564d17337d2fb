package storage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

import fragment.SeekableStream;

/**
 * A RandomAccessFile seen through SeekableStream; readAt reads into the buffer at the given
 * buffer offset from the current file position.
 */
public class FileSeekable extends RandomAccessFile implements SeekableStream {

	public FileSeekable(File file, String mode) throws FileNotFoundException {
		super(file, mode);
	}

	@Override
	public int readAt(byte[] buffer, int offset, int length) throws IOException {
		return read(buffer, offset, length);
	}
}
