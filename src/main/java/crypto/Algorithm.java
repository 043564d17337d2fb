/*
 * Names cipher algorithms with integer codes that getValue returns.
 */
package crypto;

public enum Algorithm {
    AES(2),
    BlowFish(1),
    RSA(5);

    int value;

    Algorithm(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
