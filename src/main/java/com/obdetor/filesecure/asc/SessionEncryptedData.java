/*
 * Encrypts a byte array with a SessionKey and keeps the result as encoded text, together with the
 * plain size, a SHA-1 digest and a format version in fields inherited from AscDataBase;
 * decryptPlainData reverses the steps. Only encrypt assigns fsSessionKey, so decryption needs
 * encrypt to have run on the same object first.
 */
package com.obdetor.filesecure.asc;

import com.obdetor.filesecure.crypt.CryptUtil;

import errors.AppException;
import app.filemodel.FileError;
import app.filemodel.FileError.ErrorCode;
import mapper.XmlMapper;
import app.files.StringResources;

public class SessionEncryptedData extends AscDataBase {

	public static int version = 1;

	private transient SessionKey fsSessionKey;

	private void validate() throws AppException {

		super.validateFields();

		if (null == fsSessionKey) {
			throw new AppException("Session Key is null", new FileError(ErrorCode.ASC_ERR));
		}

		// encrypt copies the static version into currentVersion, so changing version away from 1
		// makes every newly encrypted object fail here.
		if (currentVersion != 1) {
			throw new AppException("Current Version is not Supported", new FileError(ErrorCode.ASC_ERR));
		}

	}

	@Override
	protected void decryptPlainData() throws AppException {

		validate();

		byte[] encryptedData = StringResources.decode(encData);

		byte[] decryptedData = fsSessionKey.decryptData(encryptedData);

		plainData = verifyPlainData(decryptedData);

	}

	public void encrypt(byte[] data, SessionKey sessionKey) throws AppException {

		currentVersion = version;

		plainDataSize = data.length;

		digest = StringResources.encode(CryptUtil.sha1(data), true);

		// The digest above covers the unpadded input; padding is to the block length of the
		// session key's symmetric key.
		byte[] paddedData = CryptUtil.pad(data, sessionKey.getFsSymmetricKey().getBlockLength());

		encData = StringResources.encode(sessionKey.encryptData(paddedData), true);

		fsSessionKey = sessionKey;
	}

	@Override
	public void registerAliases(XmlMapper mapper) {
		super.registerAliases(mapper);
	}

}
