/*
 * Lets a file be written wherever a WritableSink is expected: openStream returns this
 * FileOutputStream itself, so both views share one file handle.
 */
package storage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

import fragment.WritableSink;

/**
 * A FileOutputStream seen through WritableSink; the stream views are the object itself.
 */
public class FileSink extends FileOutputStream implements WritableSink {

	public FileSink(File file) throws FileNotFoundException {
		super(file);
	}

	@Override
	public OutputStream openStream() {
		return this;
	}
}
