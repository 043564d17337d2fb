/*
 * Names the encrypt and decrypt directions with integer codes returned by getValue.
 */
package crypto;

public enum CipherMode {
    ENCRYPT(1),
    DECRYPT(2);

    int value;

    CipherMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
