package app.files;

/**
 * This class is a utility to read from a byte[] block chunk by chunk
 */
public class ChunkReader {

    private int chunkSize;
    private byte[] data;
    private int offset;

    public ChunkReader(byte[] data, int chunkSize) {
        this.chunkSize = chunkSize;
        this.offset = 0;
        this.data = data;
    }

    /**
     * Returns null after the data is used up. Otherwise the offset moves forward by chunkSize on
     * each call, and the last chunk holds only the bytes that are left.
     */
    public byte[] nextChunk() {
        byte[] chunk = null;
        if (offset < data.length) {
            chunk = new byte[Math.min(chunkSize, data.length - offset)];
            System.arraycopy(data, offset, chunk, 0, chunk.length);
            offset = offset + chunkSize;
        }
        return chunk;
    }

    public boolean hasNextChunk() {
        return offset < data.length;
    }
}
