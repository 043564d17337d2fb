/*
 * Labels payload kinds (file header, file content, ASC, session) with integer codes.
 */
package crypto;

public enum PayloadType {
    FILE_HEADER(0),
    FILE_CONTENT(1),
    ASC(2),
    SESSION(3);

    int value;

    PayloadType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
