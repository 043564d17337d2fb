/*
 * Reads up to 4194304 bytes of a file, starting at a chosen offset, into a UTF-8 string window and
 * steps through that window one key match at a time. currentIndex is the last buffer character
 * already consumed, or -1 before any. currentOffset is the file offset of the window's last byte,
 * or -1 when nothing has been read since open or close. open must come before seekTo, and seekTo
 * must load a window before a search can find anything.
 */
package app.files;

import java.io.IOException;
import java.io.OutputStream;

import fragment.SeekableStream;

import static storage.FileFactory.fileAt;
import static storage.FileAccess.openSeekable;

/**
 * Reads a text file window by window and searches the current window for keys.
 */
public class StreamingTextReader {
    private String buffer;
    private SeekableStream file;
    private int currentIndex;

    private long currentOffset;
    private long fileLength;

    private int bufferLastIndex() {
        return buffer.length() - 1;
    }

    private long fileLastOffset() {
        return fileLength - 1;
    }

    private void resetMatchIndex() {
        currentIndex = -1;
    }

    /**
     * Searching starts just past the consumed part; with buffer "abcab" and key "ab", calls return
     * 0 and then 3 (currentIndex 1, then 4), and after that -1.
     */
    private int searchFrom(String key) {
        if (buffer == "") return -1;
        int keyIndex = buffer.indexOf(key, currentIndex + 1);
        advanceIndex(key,keyIndex);

        return keyIndex;
    }


    private void advanceIndex(String key, int keyIndex) {
        if (keyIndex == -1)
            // no more matches
            currentIndex = bufferLastIndex();
        else
            currentIndex = keyIndex + key.length() - 1;
    }


    public boolean hasRemaining() {
        return currentIndex < bufferLastIndex();
    }

    /**
     * Returns false for an empty file and true before the first read; otherwise it is true while
     * the window has unconsumed characters or does not end at the file's last byte.
     */
    public boolean hasMore() {
        if (fileLength == 0) return false;
        else if (currentOffset == -1) return true;
        else return hasRemaining() || !isAtEof();
    }

    /**
     * A negative end, such as -1 from a failed search, takes the rest of the buffer.
     */
    public String substringOf(int from, int to) {
        if (to < 0) {
            return buffer.substring(from);
        } else {
            return buffer.substring(from, to);
        }
    }

    public int trailingLength(String key) {
        if (currentOffset == -1) return 0;
        else return key.length() - 1;
    }

    /**
     * Backs up key.length - 1 bytes from just past the window end; with the window ending at byte
     * 99 and a 4-character key, it returns 97.
     */
    public long matchStartOffset(String key) {
        if (currentOffset == -1) return 0;
        else return currentOffset + 1 - trailingLength(key);
    }

    public void open(String path) throws IOException {
        close();
        currentOffset = -1;
        resetMatchIndex();
        file = openSeekable(fileAt(path), "r");
        fileLength = file.length();
        buffer = "";
    }

    public boolean isAtEof() {
        return currentOffset >= fileLength - 1;
    }

    public boolean isBeforeStart() {
        return currentIndex == -1;
    }

    public void seekTo(long offset) throws Exception {
        if (offset < 0) {
            throw new Exception("Invalid offset to read file!");
        }
        file.seek(offset);
        int bufsize = 4194304;
        byte[] chunk = new byte[bufsize];
        int bytesRead = file.read(chunk);
        // At end of file the buffer is emptied and currentOffset is set to the last offset, so
        // isAtEof becomes true.
        if (bytesRead == -1) {
            buffer = "";
            currentOffset = fileLastOffset();
        } else {
            buffer = new String(chunk, 0, bytesRead, "UTF-8");
            resetMatchIndex();
            // Reading 10 bytes from offset 0 sets currentOffset to 9.
            currentOffset = offset + bytesRead -1;
        }
    }

    public void close() throws IOException {
        if (file != null) {
            file.close();
        }
        currentOffset = -1;
        resetMatchIndex();
        buffer = "";
    }

    /**
     * @param key       key string to match
     * @param out       stream for writing captured output
     * @param leadTrim  number of leading characters to skip
     * @return int the index of the next match in the buffer, or -1
     * @throws IOException if writing fails
     */
    public int writeNextSegment(String key, OutputStream out, int leadTrim) throws IOException {
        // Writes the text from just past the previous match, skipping leadTrim characters, up to
        // the next match; with buffer "xKEYabcKEY" after the first match (currentIndex 3), it
        // writes "abc" and returns 7.
        int start = currentIndex;
        int end = findNext(key);
        String segment = substringOf(start + 1 + leadTrim, end);

        out.write(segment.getBytes("UTF-8"));
        return end;
    }

    public int findNext(String key) {
        return searchFrom(key);
    }
}
