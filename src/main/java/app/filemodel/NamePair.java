/*
 * Mutable pair of two strings. FileItem uses the first value as the decode path when server info
 * is set.
 */
package app.filemodel;

public class NamePair {
    private String first;
    private String second;

    public NamePair(){}

    public NamePair(String first,String second){
        this.first=first;
        this.second=second;
    }
    public String getSecond() { return second; }
    public String getFirst() { return first; }
    public void setSecond(String second) { this.second = second; }
    public void setFirst(String first) { this.first = first; }
}
