package com.obdetor.filesecure.asc;

import com.obdetor.filesecure.crypt.CryptUtil;

import java.util.Map;

import app.filemodel.FileError;

import app.files.Base64Codec;

import errors.AppException;

import mapper.XmlMapper;

/**
 * The Class AscRequestData represents the ASC request data.
 */
public class AscRequestData extends AscDataBase {

	/** The default version. */
	public static int defaultVersion = 1;

	/** The FS request key. */
	private transient AscRequestKey fsRequestKey;

	/**
	 * Instantiates a new asc request data.
	 */
	public AscRequestData() {
		fsRequestKey = null;
	}

	/**
	 * Check state.
	 *
	 * @throws AppException the app exception
	 */
	private void validateState() throws AppException {
		super.validateFields();

		if (fsRequestKey == null)
			throw new AppException("Request Key is null",  new FileError(FileError.ErrorCode.ASC_ERR));
		if (currentVersion != 1)
			throw new AppException("Current Version is not Supported",  new FileError(FileError.ErrorCode.ASC_ERR));
	}

	@Override
	protected void decryptPlainData() throws AppException {
		validateState();
		byte[] data = Base64Codec.decode(encData);
		plainData = verifyPlainData(fsRequestKey.decryptData(data));
	}

	/**
	 * Load request key.
	 *
	 * @param map the map
	 */
	public void loadRequestKey(Map<String, Object> map) {
		// A missing entry leaves null, which validateState rejects.
		fsRequestKey = (AscRequestKey) map.get("FS_REQUEST_KEY");
	}

	/**
	 * Encrypt request.
	 *
	 * @param reqKey the req key
	 * @param docKey the plain data to encrypt
	 * @throws AppException 
	 */
	public void encryptRequest(AscRequestKey reqKey, byte[] docKey) throws AppException {
		// Version, size and digest all describe docKey before padding. verifyPlainData later trims
		// the decrypted result back to this size. For example, a 20-byte docKey records size 20
		// whatever the padded length is.
		currentVersion = defaultVersion;
		plainDataSize = docKey.length;
		// Padded to the symmetric key's block length, which initSession sets to 16.
		byte[] paddedData = CryptUtil.pad(docKey, reqKey.getFsSymmetricKey().getBlockLength());
		encData = Base64Codec.encode(reqKey.encryptData(paddedData), true);
		// SHA-1 of the unpadded docKey, matching what verifyPlainData hashes after trimming.
		digest = Base64Codec.encode(CryptUtil.sha1(docKey), true);
		// Kept so decryptPlainData can reverse the encryption with the same key.
		fsRequestKey = reqKey;
	}

	@Override
	public void registerAliases(XmlMapper asc) {
		super.registerAliases(asc);
	}
}
