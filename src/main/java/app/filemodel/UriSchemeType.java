/*
 * Known URI schemes; toString returns the scheme as it appears in URIs.
 */
package app.filemodel;

public enum UriSchemeType {
    FILE("file"),CONTENT("content"),OTHER("");

    private String scheme;

    UriSchemeType(String scheme){
        this.scheme=scheme;
    }

    @Override
    public String toString(){ return scheme; }
}
