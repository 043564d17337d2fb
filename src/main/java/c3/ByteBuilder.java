/*
 * Appends byte ranges in call order to one growing buffer; capacity is only its starting size, and
 * toByteArray returns a fresh copy on every call.
 */
package c3;

import java.io.ByteArrayOutputStream;

/**
 * Collects byte ranges into one array.
 */
public class ByteBuilder {

	private final ByteArrayOutputStream buffer;

	public ByteBuilder(int capacity) {
		buffer = new ByteArrayOutputStream(capacity);
	}

	public void append(byte[] data, int offset, int length) {
		buffer.write(data, offset, length);
	}

	public byte[] toByteArray() {
		return buffer.toByteArray();
	}
}
