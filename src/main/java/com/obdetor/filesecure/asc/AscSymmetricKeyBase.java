package com.obdetor.filesecure.asc;

import com.obdetor.filesecure.model.api.PojoXmlConvertable;

import java.util.Map;

import crypto.CipherFactory;

import app.filemodel.FileError;

import errors.AppException;

import mapper.XmlMapper;

/**
 * The Class AscSymmetricKeyBase represents the ASC Symmetric Key Base.
 */
public abstract class AscSymmetricKeyBase implements PojoXmlConvertable {

	/** The algorithm ID. */
	protected int algo;
	
	/** The key length. */
	protected int keyLength;
	
	/** The padding. */
	protected String padding;

	/** The chaining mode used. */
	protected String chainingMode;

	/** The FS secure key. */
	protected AscSecureKey fsSecureKey;

	/**
	 * Instantiates a new asc symmetric key base.
	 */
	public AscSymmetricKeyBase() {
		// -1 and null mark a parameter as unset. validateParams rejects each of them before
		// decrypt.
		algo = -1;
		keyLength = -1;
		padding = null;
		chainingMode = null;
		fsSecureKey = null;
	}
	
	/**
	 * Validates that all cipher parameters are set.
	 *
	 * @throws AppException if a parameter is missing or invalid
	 */
	private void validateParams() throws AppException {
		if (fsSecureKey == null)
			throw new AppException("FSSecure Key is null", new FileError(FileError.ErrorCode.ASC_ERR));
		if (algo < 0)
			throw new AppException("Algo is invalid",  new FileError(FileError.ErrorCode.ASC_ERR));
		if (keyLength < 0)
			throw new AppException("Key Length is invalid",  new FileError(FileError.ErrorCode.ASC_ERR));
		if (chainingMode == null)
			throw new AppException("Chaining mode is null",  new FileError(FileError.ErrorCode.ASC_ERR));
		if (padding == null)
			throw new AppException("Padding is null",  new FileError(FileError.ErrorCode.ASC_ERR));
	}

	
	/**
	 * Decrypts data with the key held in the secure key.
	 *
	 * @param data
	 * @return the decrypted data
	 * @throws AppException
	 */
	public byte[] decrypt(byte[] data) throws AppException {
		// Parameters are checked first, so a partly loaded key fails with ASC_ERR instead of
		// inside the cipher.
		validateParams();
		// Key material comes from whichever data the secure key holds, chosen by
		// AscSecureKey.getFsSecureData.
		AscDataBase fsData = fsSecureKey.getFsSecureData();
		if (fsData == null)
			throw new AppException("Asymmetric key missing.", new FileError(FileError.ErrorCode.ASC_ERR));
		// This may decrypt that data lazily on first use.
		byte[] key = fsData.getDecryptedData();
		try {
			// The whole array is processed, from offset 0 to data.length. Any cipher failure is
			// rethrown as ASC_DECRYPT_ERR with the cause attached.
			return CipherFactory.createWithModes(algo, chainingMode, padding).decrypt(data, key, keyLength, 0, data.length);
		} catch (Exception e) {
			e.printStackTrace();
		    throw new AppException(new FileError(FileError.ErrorCode.ASC_DECRYPT_ERR), e);
		}
	}

	/**
	 * Load from map.
	 *
	 * @param map the map
	 */
	public void loadFromMap(Map<String, Object> map) {
		// Replaces any earlier secure key with one read from the map.
		fsSecureKey = new AscSecureKey();
		fsSecureKey.loadFromMap(map);
	}

	/**
	 * Gets the algo.
	 *
	 * @return the algo
	 */
	public int getAlgo() {
		return algo;
	}

	/**
	 * Gets the chaining mode.
	 *
	 * @return the chaining mode
	 */
	public String getChainingMode() {
		return chainingMode;
	}

	/**
	 * Gets the fS secure key.
	 *
	 * @return the fS secure key
	 */
	public AscSecureKey getFsSecureKey() {
		return fsSecureKey;
	}

	/**
	 * Gets the key length.
	 *
	 * @return the key length
	 */
	public int getKeyLength() {
		return keyLength;
	}

	/**
	 * Gets the padding.
	 *
	 * @return the padding
	 */
	public String getPadding() {
		return padding;
	}

	@Override
	public void registerAliases(XmlMapper asc) {
		asc.aliasField(getClass(), "algo", "algo");
		asc.aliasField(getClass(), "keyLength", "key-length");
		asc.aliasField(getClass(), "padding", "padding");
		asc.aliasField(getClass(), "chainingMode", "chaining-mode");
		asc.aliasField(getClass(), "fsSecureKey", "key");
		// fsSecureKey must be non-null here, set by loadFromMap or setFsSecureKey, or this throws
		// NullPointerException.
		fsSecureKey.registerAliases(asc);
	}

	/**
	 * Sets the algo.
	 *
	 * @param algo the new algo
	 */
	public void setAlgo(int algo) {
		this.algo = algo;
	}

	/**
	 * Sets the chaining mode.
	 *
	 * @param chainingMode the new chaining mode
	 */
	public void setChainingMode(String chainingMode) {
		this.chainingMode = chainingMode;
	}

	/**
	 * Sets the fS secure key.
	 *
	 * @param fsSecureKey the new fS secure key
	 */
	public void setFsSecureKey(AscSecureKey fsSecureKey) {
		this.fsSecureKey = fsSecureKey;
	}

	/**
	 * Sets the key length.
	 *
	 * @param keyLength the new key length
	 */
	public void setKeyLength(int keyLength) {
		this.keyLength = keyLength;
	}

	/**
	 * Sets the padding.
	 *
	 * @param padding the new padding
	 */
	public void setPadding(String padding) {
		this.padding = padding;
	}
}
