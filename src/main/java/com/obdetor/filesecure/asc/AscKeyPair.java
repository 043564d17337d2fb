package com.obdetor.filesecure.asc;

import com.obdetor.filesecure.model.api.PojoXmlConvertable;

import java.util.Map;

import app.filemodel.FileError;

import errors.AppException;

import mapper.XmlMapper;

/**
 * The Class AscKeyPair represents the ASC key pair.
 */
public class AscKeyPair implements PojoXmlConvertable {

	/** The FS public key. */
	private AscPublicKey fsPublicKey;
	
	/** The FS private key. */
	private AscPrivateKey fsPrivateKey;
	
	/**
	 * Instantiates a new asc key pair.
	 */
	public AscKeyPair() {
		fsPublicKey = null;
		fsPrivateKey = null;
	}

	/**
	 * Load public key.
	 *
	 * @param map the map
	 */
	public void loadPublicKey(Map<String, Object> map) {
		// Only the public key is built from the map. fsPrivateKey is never loaded here.
		fsPublicKey = new AscPublicKey();
		fsPublicKey.loadFromMap(map);
	}

	/**
	 * Check key validity.
	 *
	 * @throws AppException the app exception
	 */
	public void validatePublicKey() throws AppException {
		// Only the public key is required. The private key may stay null.
		if (fsPublicKey == null)
			throw new AppException("Public Key is null",  new FileError(FileError.ErrorCode.ASC_ERR));
	}
	
	/**
	 * Gets the FS private key.
	 *
	 * @return the FS private key
	 */
	public AscPrivateKey getFsPrivateKey() {
		return fsPrivateKey;
	}

	/**
	 * Gets the FS public key.
	 *
	 * @return the FS public key
	 */
	public AscPublicKey getFsPublicKey() {
		return fsPublicKey;
	}

	@Override
	public void registerAliases(XmlMapper asc) {
		// Only the public key is aliased. fsPublicKey must be non-null, or this throws
		// NullPointerException.
		asc.aliasField(getClass(), "fsPublicKey", "pub-key");
		fsPublicKey.registerAliases(asc);
	}

	/**
	 * Sets the FS private key.
	 *
	 * @param fsPrivateKey the new FS private key
	 */
	public void setFsPrivateKey(AscPrivateKey fsPrivateKey) {
		this.fsPrivateKey = fsPrivateKey;
	}

	/**
	 * Sets the FS public key.
	 *
	 * @param fsPublicKey the new FS public key
	 */
	public void setFsPublicKey(AscPublicKey fsPublicKey) {
		this.fsPublicKey = fsPublicKey;
	}
}
