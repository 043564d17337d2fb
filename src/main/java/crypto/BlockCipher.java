/*
 * Contract for ciphers that transform input[offset, offset + length) under a key and a size
 * parameter.
 */
package crypto;

public interface BlockCipher {
    byte[] encrypt(byte[] input, byte[] key, int blockSize, int offset, int length) throws Exception;
    byte[] decrypt(byte[] cipherBytes, byte[] key, int blockSize, int offset, int length) throws Exception;
}
