/*
 * Static helpers for cryptography: block padding and unpadding, SHA-1 and SHA-256 digests, 128-bit
 * AES key generation, and thin wrappers that pass streams and enum values to native routines for
 * encryption, decryption and a key store password. The native routines come from the ENC library
 * loaded when the class initialises.
 */
package com.obdetor.filesecure.crypt;

import c3.ByteBuilder;

import crypto.Algorithm;
import crypto.CipherMode;
import crypto.PayloadType;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import app.files.StringResources;

public class CryptUtil {

	static {
		// If this library cannot be loaded, class initialisation fails with UnsatisfiedLinkError
		// and no method of CryptUtil can be used.
		System.loadLibrary("ENC");
	}

	/*
	 * Pads data up to a multiple of blockLength, each padding byte holding the
	 * padding length. Data exactly one block long is returned unchanged.
	 */
	public static byte[] pad(byte[] data, int blockLength) {

		if (data.length != blockLength) {

			// Example: 20 bytes with blockLength 16 gives 16 - 4 = 12 bytes of value 12, 32 in
			// all; 32 bytes give a full extra block of 16 bytes of value 16.
			int paddingDataLength = blockLength - (data.length % blockLength);

			ByteBuilder builder = new ByteBuilder(data.length + paddingDataLength);

			byte[] paddingData = new byte[paddingDataLength];

			Arrays.fill(paddingData, (byte) paddingDataLength);

			builder.append(data, 0, data.length);

			builder.append(paddingData, 0, paddingDataLength);

			return builder.toByteArray();

		} else {
			return data;
		}
	}

	public static byte[] decryptFromStream(InputStream stream, int skipBytes, byte[] key, Algorithm algorithm) {

		byte[] result = null;

		try {
			// skip moves past skipBytes leading bytes before the native routine reads the rest; on
			// IOException result stays null, so callers get null.
			stream.skip(skipBytes);

			result = transformDataUsingKey(stream, key, algorithm.getValue(), CipherMode.DECRYPT.getValue());

		} catch (IOException e) {

			e.printStackTrace();
		}

		return result;
	}

	/******************************************************** Encryption ***********************************************************************************/

	public static byte[] decrypt(byte[] in, PayloadType payloadType, Algorithm algorithm) {
		return transformData(new ByteArrayInputStream(in), payloadType.getValue(), algorithm.getValue(), CipherMode.DECRYPT.getValue());
	}

	public static byte[] encrypt(byte[] in, PayloadType payloadType, Algorithm algorithm) {
		return transformData(new ByteArrayInputStream(in), payloadType.getValue(), algorithm.getValue(), CipherMode.ENCRYPT.getValue());
	}

	private static native byte[] decryptFileData(InputStream byteArrayInputStream, byte[] decryptedSessionKey, byte[] concTagAndIv, int skipBytes, int version);

	public static byte[] sha1(byte[] dataToDigest) {

		MessageDigest sha1;

		byte[] result = null;

		try {
			// Returns null rather than throwing when the platform lacks the algorithm; sha256
			// behaves the same way.
			sha1 = MessageDigest.getInstance("SHA-1");

			sha1.reset();
			sha1.update(dataToDigest);

			result = sha1.digest();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return result;
	}

	public static byte[] sha256(byte[] dataToDigest) {

		MessageDigest sha256;

		byte[] result = null;

		try {

			sha256 = MessageDigest.getInstance("SHA-256");

			sha256.reset();
			sha256.update(dataToDigest);

			result = sha256.digest();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return result;
	}

	public static String sha256Hex(byte[] dataToDigest) {
		return StringResources.toHex(sha256(dataToDigest));
	}

	private static native byte[] getKeyStorePassword();

	public static byte[] keyStorePassword() {

		return getKeyStorePassword();
	}

	public static byte[] generateAesKey() {

		KeyGenerator keyGen;

		byte[] key = null;

		try {
			keyGen = KeyGenerator.getInstance("AES");
			SecureRandom random = new SecureRandom();
			// 128 bits yields a 16-byte key; key stays null when AES is unavailable.
			keyGen.init(128, random);
			SecretKey generatedKey = keyGen.generateKey();
			key = generatedKey.getEncoded();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return key;
	}

	private static native boolean isApplicationValid();

	public static int toUnsigned(byte b) {
		if (b < 0) {
			// With int promotion, b & 0x80 is 128 for a negative byte, so -1 (0xFF) becomes 127 +
			// 128 = 255 and results span 0 to 255.
			return ((b & 0x7F) + (b & 0x80));
		} else {
			return b;
		}
	}

	public static boolean isValid() {

		return isApplicationValid();
	}

	public static byte[] unpad(byte[] in) {

		boolean allSame = true;

		// The last byte names the padding length, so the array must be non-empty.
		int paddingLength = toUnsigned(in[in.length - 1]);

		if (paddingLength > 0) {

			// Example: [7, 7, 2, 2] loses its last two bytes, while [7, 2, 3, 3] is returned whole
			// because index 1 holds 2, not 3.
			for (int index = in.length - 1; index >= in.length - paddingLength; index--) {

				if (in[index] != in[in.length - 1]) {
					allSame = false;
					break;
				}

			}

			if (allSame) {
				ByteBuilder builder = new ByteBuilder(in.length - paddingLength);
				builder.append(in, 0, in.length - paddingLength);
				return builder.toByteArray();
			} else {
				// On a mismatch the input array itself is returned, not a copy.
				return in;
			}

		} else {

			// A final byte of zero means no padding, so the input is returned as is.
			return in;
		}
	}

	private static native byte[] transformData(InputStream in, int payloadType, int algorithm, int mode);

	private static native byte[] transformDataUsingKey(InputStream in, byte[] key, int algorithm, int mode);

}
