/*
 * Pairs an exception with the FileError to display; getError returns whatever the constructor
 * received, null included.
 */
package errors;

import app.filemodel.FileError;

/** A failure that carries the FileError shown to the user. */
public class AppException extends Exception {

	private final FileError error;

	public AppException(String message, FileError error) {
		super(message);
		this.error = error;
	}

	public AppException(FileError error, Exception cause) {
		super(cause);
		this.error = error;
	}

	public FileError getError() {
		return error;
	}
}
