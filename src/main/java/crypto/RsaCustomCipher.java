/*
 * RSA cipher with caller-chosen mode and padding that encrypts plaintext in quarter-modulus
 * chunks.
 */
package crypto;

public class RsaCustomCipher extends RsaCipher {

    public RsaCustomCipher(String chainingMode, String padding) {
        this.algorithm = chainingMode;
        this.padding = padding;
    }

    @Override
    protected int getBlockSize(int modulusInBytes) {
        return modulusInBytes / 4;
    }
}
