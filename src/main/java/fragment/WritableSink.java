/*
 * Contract for a byte sink that writes part of an array, exposes an output stream and closes.
 */
package fragment;

import java.io.IOException;
import java.io.OutputStream;

public interface WritableSink {

    void write(byte[] b, int off, int count) throws IOException;

    OutputStream openStream();

    void close() throws IOException;
}
