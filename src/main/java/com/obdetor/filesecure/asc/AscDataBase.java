package com.obdetor.filesecure.asc;

import com.obdetor.filesecure.crypt.CryptUtil;
import com.obdetor.filesecure.model.api.PojoXmlConvertable;

import java.security.MessageDigest;
import java.util.Arrays;

import app.filemodel.FileError;

import app.files.Base64Codec;

import errors.AppException;

import mapper.XmlMapper;

/**
 * The Class AscDataBase represents the ASC data base.
 */
public abstract class AscDataBase implements PojoXmlConvertable {

	/** The current version. */
	protected int currentVersion;

	/** The encrypted data. */
	protected String encData;

	/** The digest. */
	protected String digest;

	/** The plain data. */
	protected transient byte[] plainData;

	/** The plain data size. */
	protected int plainDataSize;

	/**
	 * Instantiates a new asc data base.
	 */
	public AscDataBase() {
		// -1 and null mark a field as unset. validateFields rejects each of them.
		currentVersion = -1;
		encData = null;
		digest = null;
		plainData = null;
		plainDataSize = -1;
	}

	/**
	 * Digest matches.
	 *
	 * @param digest1
	 *            the digest1
	 * @param digest2
	 *            the digest2
	 * @return true, if successful
	 */
	private boolean digestMatches(byte[] digest1, byte[] digest2) {
		// A null on either side counts as a mismatch.
		if (digest1 == null || digest2 == null)
			return false;
		// Compares the whole length no matter where the first difference is.
		return MessageDigest.isEqual(digest1, digest2);
	}

	/**
	 * Decrypt plain data.
	 *
	 * @throws AppException
	 *             the app exception
	 */
	protected abstract void decryptPlainData() throws AppException;

	/**
	 * Verify plain data.
	 *
	 * @param data
	 *            the data
	 * @return the byte[]
	 * @throws AppException
	 */
	protected byte[] verifyPlainData(byte[] data) throws AppException {
		// Data shorter than the declared size fails. Longer data is truncated. For example, 32
		// decrypted bytes with size 20 keep the first 20 before hashing.
		if (data.length < plainDataSize)
			throw new AppException("Plain data size does not match",
					new FileError(FileError.ErrorCode.ASC_DECRYPT_ERR));
		if (data.length > plainDataSize)
			data = Arrays.copyOf(data, plainDataSize);
		byte[] dataDigest = CryptUtil.sha1(data);
		// The stored digest is Base64 text of a SHA-1 hash.
		byte[] storedDigest = Base64Codec.decode(digest);
		if (!digestMatches(dataDigest, storedDigest))
			throw new AppException(
					"Digest of plain data does not match digest of decrypted data",
					new FileError(FileError.ErrorCode.ASC_DECRYPT_ERR));
		return data;
	}

	/**
	 * Check fields.
	 *
	 * @throws AppException
	 *             the app exception
	 */
	protected void validateFields() throws AppException {
		// These common checks run before any subclass-specific check.
		if (currentVersion < 0)
			throw new AppException("Current Version is invalid",
					new FileError(FileError.ErrorCode.ASC_ERR));
		if (encData == null)
			throw new AppException("Encrypted Data is null",
					new FileError(FileError.ErrorCode.ASC_ERR));
		if (digest == null)
			throw new AppException("Digest is null",
					new FileError(FileError.ErrorCode.ASC_ERR));
		if (plainDataSize < 0)
			throw new AppException("Plain Data Size is invalid",
					new FileError(FileError.ErrorCode.ASC_ERR));
	}

	/**
	 * Gets the current version.
	 *
	 * @return the current version
	 */
	public int getCurrentVersion() {
		return currentVersion;
	}

	/**
	 * Gets the decrypted data.
	 *
	 * @return the decrypted data
	 * @throws AppException
	 */
	public byte[] getDecryptedData() throws AppException {
		// Decrypted once and then cached, so later calls return the same array. A value given
		// through setPlainData skips decryption entirely.
		if (plainData == null)
			decryptPlainData();
		return plainData;
	}

	/**
	 * Gets the digest.
	 *
	 * @return the digest
	 */
	public String getDigest() {
		return digest;
	}

	/**
	 * Gets the enc data.
	 *
	 * @return the enc data
	 */
	public String getEncData() {
		return encData;
	}

	/**
	 * Gets the plain data size.
	 *
	 * @return the plain data size
	 */
	public int getPlainDataSize() {
		return plainDataSize;
	}

	@Override
	public void registerAliases(XmlMapper asc) {
		asc.aliasField(getClass(), "currentVersion", "ver");
		asc.aliasField(getClass(), "encData", "data");
		asc.aliasField(getClass(), "digest", "digest");
		asc.aliasField(getClass(), "plainDataSize", "size");
	}

	/**
	 * Sets the current version.
	 *
	 * @param currentVersion
	 *            the new current version
	 */
	public void setCurrentVersion(int currentVersion) {
		this.currentVersion = currentVersion;
	}

	/**
	 * Sets the digest.
	 *
	 * @param digest
	 *            the new digest
	 */
	public void setDigest(String digest) {
		this.digest = digest;
	}

	/**
	 * Sets the enc data.
	 *
	 * @param encData
	 *            the new enc data
	 */
	public void setEncData(String encData) {
		this.encData = encData;
	}

	/**
	 * Sets the plain data.
	 *
	 * @param plainData
	 *            the new plain data
	 */
	public void setPlainData(byte[] plainData) {
		this.plainData = plainData;
	}

	/**
	 * Sets the plain data size.
	 *
	 * @param plainDataSize
	 *            the new plain data size
	 */
	public void setPlainDataSize(int plainDataSize) {
		this.plainDataSize = plainDataSize;
	}
}
