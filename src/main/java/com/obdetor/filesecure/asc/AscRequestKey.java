package com.obdetor.filesecure.asc;

import com.obdetor.filesecure.crypt.CryptUtil;
import com.obdetor.filesecure.model.api.PojoXmlConvertable;

import java.util.Map;

import app.filemodel.FileError;

import crypto.CipherFactory;

import errors.AppException;

import mapper.XmlMapper;

/**
 * The Class AscRequestKey represents the ASC request key.
 */
public class AscRequestKey implements PojoXmlConvertable {

	/** The FS session key. */
	private transient SessionKey fsSessionKey;

	/** The FS symmetric key. */
	private SymmetricKey fsSymmetricKey;

	/**
	 * Instantiates a new asc request key.
	 */
	public AscRequestKey() {
		fsSessionKey = null;
		fsSymmetricKey = null;
	}

	/**
	 * Check symmetric key.
	 *
	 * @throws AppException the app exception
	 */
	private void validateSymKey() throws AppException {
		if (fsSymmetricKey == null)
			throw new AppException("Symmetric Key is null", new FileError(FileError.ErrorCode.ASC_ERR));
		fsSymmetricKey.validate();
	}

	/**
	 * Decrypt data.
	 *
     * @param data the data
     * @return the byte[]
	 * @throws AppException the app exception
	 */
	public byte[] decryptData(byte[] data) throws AppException {
		validateSymKey();
		// The key bytes are the session data of the symmetric key's secure key. Reading them may
		// decrypt that data lazily.
		AscDataBase fsSessionData = fsSymmetricKey.getFsSecureKey().getFsSessionData();
		if (fsSessionData == null)
			throw new AppException("Request key missing.", new FileError(FileError.ErrorCode.ASC_ERR));
		byte[] key = fsSessionData.getDecryptedData();
		int algo = fsSymmetricKey.getAlgo();
		// The block length, not the keyLength field, is passed as the cipher's key length.
		// initSession sets both to 16.
		int keyLength = fsSymmetricKey.getBlockLength();
		try
		{
		    // The cipher is chosen by algo alone, with no chaining mode or padding, unlike
		    // AscSymmetricKeyBase.decrypt.
		    return CipherFactory.create(algo).decrypt(data, key, keyLength, 0, data.length);
		} catch (Exception e)
        {
		    e.printStackTrace();
		    throw new AppException(new FileError(FileError.ErrorCode.ASC_DECRYPT_ERR), e);
        }
	}

	/**
	 * Encrypt data.
	 *
     * @param data the data
     * @return the byte[]
	 * @throws AppException the app exception
	 */
	public byte[] encryptData(byte[] data) throws AppException {
	    validateSymKey();
		AscDataBase fsSessionData = fsSymmetricKey.getFsSecureKey().getFsSessionData();
		if (fsSessionData == null)
			throw new AppException("Request key missing.", new FileError(FileError.ErrorCode.ASC_ERR));
		byte[] key = fsSessionData.getDecryptedData();
        int algo = fsSymmetricKey.getAlgo();
        int keyLength = fsSymmetricKey.getBlockLength();
        try
        {
            return CipherFactory.create(algo).encrypt(data, key, keyLength, 0, data.length);
        } catch (Exception e)
        {
            e.printStackTrace();
            throw new AppException(new FileError(FileError.ErrorCode.ASC_ENCRYPT_ERR), e);
        }
	    
	}

	/**
	 * Inits the session.
	 *
	 * @param map
	 *            the map
	 * @throws AppException
	 */
	public void initSession(Map<String, Object> map) throws AppException {
		// A missing entry yields a null session key, which is then passed to sesData.encrypt.
		fsSessionKey = (SessionKey) map.get("FS_SESSION_KEY");
		// A fresh AES key is generated on every call, and any earlier symmetric key is replaced.
		byte[] key = CryptUtil.generateAesKey();
		fsSymmetricKey = new SymmetricKey();
		fsSymmetricKey.setAlgo(2);
		fsSymmetricKey.setBlockLength(16);
		fsSymmetricKey.setKeyLength(16);
		AscSecureKey fsSecureKey = new AscSecureKey();
		SessionEncryptedData sesData = new SessionEncryptedData();
		// The fresh key is stored only in encrypted form, under the session key, as session data.
		// decryptData and encryptData read it back through getFsSessionData.
		sesData.encrypt(key, fsSessionKey);
		fsSecureKey.setFsSessionData(sesData);
		fsSymmetricKey.setFsSecureKey(fsSecureKey);
	}

	/**
	 * Gets the fS symmetric key.
	 *
	 * @return the fS symmetric key
	 */
	public SymmetricKey getFsSymmetricKey() {
		return fsSymmetricKey;
	}

	@Override
	public void registerAliases(XmlMapper asc) {
		asc.aliasClass("request-key", getClass());
		asc.aliasField(getClass(), "fsSymmetricKey", "symmetric-key");
		// fsSymmetricKey must be set, by initSession or setFsSymmetricKey, before aliases are
		// registered.
		fsSymmetricKey.registerAliases(asc);
	}

	/**
	 * Sets the fS symmetric key.
	 *
	 * @param fsSymmetricKey
	 *            the new fS symmetric key
	 */
	public void setFsSymmetricKey(SymmetricKey fsSymmetricKey) {
		this.fsSymmetricKey = fsSymmetricKey;
	}
}
