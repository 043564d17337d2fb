package app.files;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * accumulates an sequence of byte[] chunks and then puts them together into a single byte[]
 */
public class ByteChunkBuffer {
    private ArrayList<byte[]> chunks = new ArrayList<>();
    private int totalLength = 0;

    /**
     * The array reference is kept without copying, so later changes to chunk show up in the
     * result.
     */
    public void append(byte[] chunk) {
        chunks.add(chunk);
        totalLength += chunk.length;
    }

    public byte[] toByteArray() {
        // Presizing with the summed length avoids regrowth while the chunks are concatenated in
        // append order.
        ByteArrayOutputStream out = new ByteArrayOutputStream(totalLength);
        for (byte[] chunk : chunks) {
            try {
                out.write(chunk);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return out.toByteArray();
    }
}
