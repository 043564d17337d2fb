/*
 * Wraps a SymmetricKey and uses it to encrypt and decrypt byte arrays. The raw key bytes come from
 * the decrypted data of the symmetric key's secure key, and the algorithm and key length come from
 * the symmetric key itself. Both directions validate the symmetric key first and wrap cipher
 * failures in AppException with a direction-specific error code.
 */
package com.obdetor.filesecure.asc;

import com.obdetor.filesecure.model.api.PojoXmlConvertable;

import java.util.Map;

import crypto.CipherFactory;
import errors.AppException;
import app.filemodel.FileError;
import app.filemodel.FileError.ErrorCode;
import mapper.XmlMapper;

public class SessionKey implements PojoXmlConvertable {

	private SymmetricKey fsSymmetricKey;

	private void validateSymmetricKey() throws AppException {

		if (null == fsSymmetricKey) {
			throw new AppException("Symmetric Key is null", new FileError(ErrorCode.ASC_ERR));
		}

		fsSymmetricKey.validate();

	}

	public byte[] decryptData(byte[] encryptedData) throws AppException {

		validateSymmetricKey();

		AscDataBase ascDataBase = fsSymmetricKey.getFsSecureKey().getFsClientPubServerPriData();

		if (null == ascDataBase) {
			throw new AppException("Session key missing.", new FileError(ErrorCode.ASC_ERR));
		}

		// The key bytes are not stored in this object; they are read from the secure key's
		// decrypted data on each call.
		byte[] sessionKey = ascDataBase.getDecryptedData();

		int algorithm = fsSymmetricKey.getAlgo();

		int keyLength = fsSymmetricKey.getKeyLength();

		try {
			return CipherFactory.create(algorithm).decrypt(encryptedData, sessionKey, keyLength, 0, encryptedData.length);

		} catch (Exception e) {
			e.printStackTrace();
			// Any exception from the cipher, runtime ones included, becomes ASC_DECRYPT_ERR with
			// the original kept as cause; encryptData does the same with ASC_ENCRYPT_ERR.
			throw new AppException(new FileError(ErrorCode.ASC_DECRYPT_ERR), e);
		}

	}

	public byte[] encryptData(byte[] data) throws AppException {

		validateSymmetricKey();

		AscDataBase ascDataBase = fsSymmetricKey.getFsSecureKey().getFsClientPubServerPriData();

		if (null == ascDataBase) {
			throw new AppException("Session key missing.", new FileError(ErrorCode.ASC_ERR));
		}

		byte[] sessionKey = ascDataBase.getDecryptedData();

		int algorithm = fsSymmetricKey.getAlgo();

		int keyLength = fsSymmetricKey.getKeyLength();

		try {
			return CipherFactory.create(algorithm).encrypt(data, sessionKey, keyLength, 0, data.length);

		} catch (Exception e) {
			e.printStackTrace();
			throw new AppException(new FileError(ErrorCode.ASC_ENCRYPT_ERR), e);
		}

	}

	public void load(Map<String, Object> map) throws AppException {

		// load needs algo, key length and block length already non-negative; initialize alone
		// leaves them at -1, so setters or XML mapping must fill them before load is called.
		validateSymmetricKey();

		fsSymmetricKey.load(map);

	}

	public void initialize(Map<String, Object> map) {

		fsSymmetricKey = new SymmetricKey();

		fsSymmetricKey.initialize(map);
	}

	public SymmetricKey getFsSymmetricKey() {

		return this.fsSymmetricKey;
	}

	@Override
	public void registerAliases(XmlMapper mapper) {

		mapper.aliasField(this.getClass(), "fsSymmetricKey", "symmetric-key");
		// Needs a symmetric key to be present, since the nested alias call is made on it.
		fsSymmetricKey.registerAliases(mapper);

	}

	public void setFsSymmetricKey(SymmetricKey fsSymmetricKey) {

		this.fsSymmetricKey = fsSymmetricKey;
	}

}
