/*
 * Contract for random-access byte storage: reads into a whole buffer or part of one, writes, seeks
 * to a position, reports its length and closes.
 */
package fragment;

import java.io.IOException;

public interface SeekableStream {

    int read(byte[] buffer, int offset, int length) throws IOException;

    void seek(long pos) throws IOException;

    void close() throws IOException;

    long length() throws IOException;

    int read(byte[] buffer) throws IOException;

    void write(byte[] buffer) throws IOException;
}
