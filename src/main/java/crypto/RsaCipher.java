/*
 * Runs RSA with a public key over a byte range in fixed-size chunks, calling doFinal once per
 * chunk and joining the results. The key arrives as UTF-16LE text, which XmlMapper deserializes
 * into an RSAKey; its modulus and exponent build the PublicKey. Subclasses shape the work through
 * the protected algorithm and padding fields, which form the transformation string. They also set
 * the encrypt chunk size through getBlockSize, while decrypt always steps by modulusInBytes.
 */
package crypto;

import com.obdetor.filesecure.crypt.RSAKey;

import mapper.XmlMapper;
import mapper.XmlSerializerFactory;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

public class RsaCipher implements BlockCipher {
    protected String algorithm = "None";
    protected String padding = "NoPadding";

    /**
     * Final, so subclasses can change encryption only through getBlockSize and the transformation.
     * modulusInBytes is the length of the key modulus in bytes.
     */
    @Override
    public final byte[] encrypt(byte[] input, byte[] keyBytes, int modulusInBytes, int offset, int length) throws Exception {
        if (offset + length > input.length) throw new Exception("Invalid parameters");
        int blockSize = getBlockSize(modulusInBytes);

        ByteArrayOutputStream output = new ByteArrayOutputStream();

        // Create the RSA public key
        RSAKey key = new RSAKey();
        XmlMapper serializer = XmlSerializerFactory.create();
        // registerAliases has to run on the mapper before deserialize is called with the key text.
        key.registerAliases(serializer);
        String keyStr = new String(keyBytes, "UTF-16LE");
        key = (RSAKey) serializer.deserialize(keyStr, RSAKey.class);
        PublicKey publicKey = generatePublicKey(key.getModulusInBigInt(), key.getExponentInBigInt());

        try {
            //Get the cipher in encrypt mode
            Cipher cipher = createCipher();
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);

            //Encrypt bytes
            for (int iRead = offset; iRead < offset + length; iRead += blockSize) {
                // The last chunk takes whatever remains. Example: offset 0, length 300 and chunk
                // size 128 give chunks of 128, 128 and 44 bytes.
                int iLenToRead = (iRead + blockSize) > (offset + length) ? (offset + length) - iRead : blockSize;
                output.write(cipher.doFinal(input, iRead, iLenToRead));
            }
            return output.toByteArray();
        } finally {
            output.close();
        }
    }

    @Override
    public byte[] decrypt(byte[] cipherBytes, byte[] keyBytes, int modulusInBytes, int offset, int length) throws Exception {
        if (offset + length > cipherBytes.length) throw new Exception("Invalid parameters");

        // Create the RSA public key
        RSAKey key = new RSAKey();
        XmlMapper serializer = XmlSerializerFactory.create();
        key.registerAliases(serializer);
        String keyStr = new String(keyBytes, "UTF-16LE");
        key = (RSAKey) serializer.deserialize(keyStr, RSAKey.class);
        PublicKey publicKey = generatePublicKey(key.getModulusInBigInt(), key.getExponentInBigInt());

        ByteArrayOutputStream output = new ByteArrayOutputStream();

        try {
            //Get the cipher in decrypt mode
            Cipher cipher = createCipher();
            // Decryption is also initialised with the public key built from the same XML key data.
            cipher.init(Cipher.DECRYPT_MODE, publicKey);

            //Decrypt
            for (int iRead = offset; iRead < offset + length; iRead += modulusInBytes) {
                int iLenToRead = (iRead + modulusInBytes) > (offset + length) ? (offset + length) - iRead : modulusInBytes;
                output.write(cipher.doFinal(cipherBytes, iRead, iLenToRead));
            }
            return output.toByteArray();
        } finally {
            output.close();
        }
    }

    /**
     * Plaintext chunk size for encrypt; here it is the whole modulus length.
     */
    protected int getBlockSize(int modulusInBytes) {
        return modulusInBytes + 0;
    }

    /**
     * With the default fields this yields RSA/None/NoPadding.
     */
    protected String getTransformation() {
        return "RSA/" + algorithm + "/" + padding;
    }

    protected Cipher createCipher() throws NoSuchAlgorithmException, NoSuchPaddingException {
        return Cipher.getInstance(getTransformation());
    }

    /**
     * Method to generate Public Key
     */
    public PublicKey generatePublicKey(BigInteger modulus, BigInteger exponent)
            throws Exception {

        PublicKey publicKey = null;

        //Argument Check
        if (null == modulus) {
            // Both parts are required, and a missing one throws before KeyFactory is used.
            throw new Exception("Modulus is required.");
        }
        if (null == exponent) {
            throw new Exception("Exponent is required.");
        }

        RSAPublicKeySpec publicKeySpec = new RSAPublicKeySpec(modulus, exponent);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        publicKey = keyFactory.generatePublic(publicKeySpec);
        return publicKey;
    }
}
