/*
 * Contract for a readable byte source with single-byte and bulk reads, a stream view, its size and
 * closing.
 */
package fragment;

import java.io.IOException;
import java.io.InputStream;

public interface ReadableSource {

    int read() throws IOException;

    InputStream openStream();

    void close() throws IOException;

    int read(byte[] b) throws IOException;

    int getSize();
}
