package app.files;

import com.obdetor.filesecure.crypt.CryptUtil;

import crypto.Algorithm;
import crypto.PayloadType;

import java.util.HashMap;
import java.util.Map.Entry;
import java.util.Set;

/**
 * This class is responsible to perform encryption on the value object
 *
 * @param <T> type of object transformed this way
 */
public abstract class EncryptedValueMapper<T> {

    /**
     * Fixed at construction and shared by encryptString and decryptString, so both directions use
     * the same key type and algorithm.
     */
    private Algorithm algorithm;
    private PayloadType keyType;
    private int blockSize;

    /**
     * Creates the mapper with the given crypto configuration
     *
     * @param algorithm algorithm used
     * @param keyType   type of key
     * @param blockSize block size used for padding
     */
    public EncryptedValueMapper(Algorithm algorithm, PayloadType keyType, int blockSize) {
        super();
        this.algorithm = algorithm;
        this.keyType = keyType;
        this.blockSize = blockSize;
    }

    /**
     * Method to decrypt the encrypted string and return the decrypted string
     *
     * @param encrypted = encrypted string
     * @return returns the decrypted string
     */
    protected String decryptString(String encrypted) {

        // Reverses encryptString: Base64-decode, decrypt, then strip the padding. Bytes become
        // text in the platform default charset, the same charset getBytes uses in encryptString.
        byte[] bytes = CryptUtil.decrypt(Base64Codec.decode(encrypted),
            keyType, algorithm);
        bytes = CryptUtil.unpad(bytes);
        return new String(bytes);
    }

    /**
     * Method to encrypt the string value
     *
     * @param rawString raw string to be encrypted
     * @return the encrypted string
     */
    protected String encryptString(String rawString) {

        byte[] bytes = rawString.getBytes();
        // Input is padded up to a multiple of blockSize before encryption, by at least one byte,
        // so that decryptString's unpad finds the padding.
        int length = paddedLength(bytes.length + 1);
        bytes = CryptUtil.pad(bytes, length);

        bytes = CryptUtil.encrypt(bytes, keyType, algorithm);

        return Base64Codec.encode(bytes);
    }

    /**
     * @param len = total length
     * @return the length after padding the rawString
     */
    protected int paddedLength(int len) {

        // With blockSize 16: a length of 20 becomes 32, while 32 and 0 are unchanged. A blockSize
        // of 0 throws ArithmeticException.
        if (len % blockSize != 0) {
            int div = len / blockSize;
            len = (div + 1) * blockSize;
        }
        return len;
    }

    /**
     * transform every entry in the hashMap using its serialized value
     *
     * @param values complete map of objects
     */
    public HashMap<String, T> transformMap(HashMap<String, T> values) {

        // A null map throws NullPointerException. Null entries are skipped, and the subclass
        // decides how each result is stored via putTransformed.
        Set<Entry<String, T>> entrySet = values.entrySet();
        HashMap<String, T> transformedValues = new HashMap<String, T>();
        if (entrySet != null && entrySet.size() > 0) {

            for (Entry<String, T> propertyEntry : entrySet) {

                if (propertyEntry != null) {
                    String value = serialize(propertyEntry.getValue());
                    putTransformed(transformedValues, propertyEntry, value);

                }
            }
        }

        return transformedValues;
    }

    /**
     * Method to convert the object type T to its encrypted string form
     *
     * @param val object to be transformed
     * @return the serialized form of the object
     */
    protected abstract String serialize(T val);

    /**
     * Method to put the transformed entry to the list
     */
    protected abstract void putTransformed(HashMap<String, T> transformedValues, Entry<String, T> propertyEntry, String value);

    /**
     * Method to hash the unencrypted string passed
     *
     * @param key the unencrypted value of the key
     * @return the hashed form of the key passed
     */
    public String hashString(String key) {
        // Hashes the key's bytes in the platform default charset, so equal keys give equal hex
        // digests on the same platform.
        return CryptUtil.sha256Hex(key.getBytes());
    }
}
