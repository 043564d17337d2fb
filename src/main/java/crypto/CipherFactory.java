/*
 * Builds a BlockCipher from an integer algorithm code. Code 2 gives AES-ECB, 3 gives an RSA cipher
 * with its default transformation, and 5 gives an RSA cipher built from the given chaining mode
 * and padding. Any other code throws.
 */
package crypto;

public class CipherFactory {

    /**
     * Passes no mode or padding, so only codes 2 and 3 succeed here; code 5 throws.
     */
    public static BlockCipher create(int algo) throws Exception {
        return createWithModes(algo, null, null);
    }

    public static BlockCipher createWithModes(int algo, String chainingMode, String padding) throws Exception {
        BlockCipher cipher;
        switch (algo) {
            default:
                throw new Exception();

            // AES
            case 2:
                cipher = new AesEcbCipher();
                break;

            // RSA with an explicit chaining mode and padding
            case 5:
                if (chainingMode == null || chainingMode.trim().equals("")) {
                    throw new Exception("Chaining mode is required.");
                }
                if (padding == null || padding.trim().equals("")) {
                    throw new Exception("Padding is required.");
                }

                cipher = new RsaCustomCipher(chainingMode, padding);
                break;

            // RSA without chaining mode and padding
            case 3:
                cipher = new RsaCipher();
                break;
        }
        return cipher;
    }
}
