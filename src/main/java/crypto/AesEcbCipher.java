/*
 * Encrypts and decrypts a byte range with AES in ECB mode without padding, keyed by
 * BaseCipher.createKey from the raw key bytes. Encryption reads the range through a
 * CipherInputStream and collects the bytes in a buffer. Decryption copies the range and writes it
 * into a CipherOutputStream that wraps a buffer. Each call builds a fresh Cipher and closes its
 * streams in finally blocks.
 */
package crypto;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;

public class AesEcbCipher extends BaseCipher {

    @Override
    public byte[] encrypt(byte[] input, byte[] keyData, int blockSize, int offset, int length) throws Exception {
        // Only the upper end of the range is checked here.
        if (offset + length > input.length) throw new Exception("Invalid parameters");

        ByteArrayOutputStream output = new ByteArrayOutputStream();
        CipherInputStream cis = null;
        ByteArrayInputStream bais = null;
        byte[] encrypted = new byte[length];

        try {
            //Get the cipher and initialize it
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, createKey(keyData));

            //Encrypt the bytes
            bais = new ByteArrayInputStream(input, offset, length);
            cis = new CipherInputStream(bais, cipher);
            int b;
            while ((b = cis.read()) >= 0) {
                output.write(b);
            }

            // The result is exactly length bytes: the first length bytes of the cipher output are
            // copied into it.
            System.arraycopy(output.toByteArray(), 0, encrypted, 0, length);
        } finally {
            if (bais != null) bais.close();
            if (cis != null) cis.close();
            output.close();
        }
        return encrypted;
    }

    @Override
    public byte[] decrypt(byte[] cipherBytes, byte[] keyData, int blockSize, int offset, int length) throws Exception {
        if (offset + length > cipherBytes.length) throw new Exception("Invalid parameters");
        byte[] decrypted;

        ByteArrayOutputStream output = new ByteArrayOutputStream();
        CipherOutputStream cos = null;
        byte[] bytes = new byte[length];
        // Works on a copy of just the requested range, so cipherBytes itself is never handed to
        // the stream.
        System.arraycopy(cipherBytes, offset, bytes, 0, length);

        try {
            //Get the cipher and initialize it
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, createKey(keyData));

            //Decrypt
            cos = new CipherOutputStream(output, cipher);
            cos.write(bytes);
            decrypted = output.toByteArray();
        } finally {
            if (cos != null)
                cos.close();
            output.close();
        }
        return decrypted;
    }
}
