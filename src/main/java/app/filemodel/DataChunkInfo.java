/*
 * Plain mutable holder for a protected file's block layout: index, block size, start and end
 * offsets, flags, total length, count and a payload array. Only the total length can be read back.
 * setPayload keeps the caller's array itself, not a copy.
 */
package app.filemodel;

public class DataChunkInfo {
    private int index;
    private int blockSize;
    private int startOffset;
    private int endOffset;
    private int flags;
    private int totalLength;
    private int count;
    private byte[] payload;

    public DataChunkInfo(){}

    public int getTotalLength(){
        return totalLength;
    }

    public void setStartOffset(int value){
        startOffset=value;
    }

    public void setBlockSize(int value){
        blockSize=value;
    }

    public void setEndOffset(int value){
        endOffset=value;
    }

    public void setCount(int value){
        count=value;
    }

    public void setFlags(int value){
        flags=value;
    }

    public void setIndex(int value){
        index=value;
    }

    public void setPayload(byte[] value){
        payload=value;
    }

    public void setTotalLength(int value){
        totalLength=value;
    }
}
