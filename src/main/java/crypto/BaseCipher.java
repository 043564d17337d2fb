/*
 * Gives cipher subclasses createKey, which wraps every byte of keyData as an AES secret key.
 */
package crypto;

import java.security.Key;

import javax.crypto.spec.SecretKeySpec;

public abstract class BaseCipher implements BlockCipher {

    public Key createKey(byte[] keyData) {
        return new SecretKeySpec(keyData, 0, keyData.length, "AES");
    }
}
