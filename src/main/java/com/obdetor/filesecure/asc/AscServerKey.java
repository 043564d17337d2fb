package com.obdetor.filesecure.asc;

import com.obdetor.filesecure.model.api.PojoXmlConvertable;

import java.util.Map;

import app.filemodel.FileError;

import errors.AppException;

import mapper.XmlMapper;

/**
 * The Class AscServerKey represents the ASC server key.
 */
public class AscServerKey implements PojoXmlConvertable {

	/** The FS PKI key pair. */
	private AscKeyPair fsPKIKeyPair;
	
	/**
	 * Instantiates a new asc server key.
	 */
	public AscServerKey() {
		fsPKIKeyPair = null;
	}
	
	/**
	 * Validate fields.
	 *
	 * @throws AppException the app exception
	 */
	private void validateKeyPair() throws AppException {
		if (fsPKIKeyPair == null)
			throw new AppException("Pki-key-pair is null",  new FileError(FileError.ErrorCode.ASC_ERR));
		// Only the public key is validated.
		fsPKIKeyPair.validatePublicKey();
	}
	
	/**
	 * Runs the data through the public key of the key pair.
	 *
     * @param data the data
     * @return the byte[]
	 * @throws AppException the app exception
	 */
	public byte[] decryptData(final byte[] data) throws AppException {
		validateKeyPair();
		// Runs the public key's decrypt over the data. AscServerPriData calls this on its RSA
		// output.
		return fsPKIKeyPair.getFsPublicKey().decrypt(data);
	}

	/**
	 * Load key pair.
	 *
	 * @param map the map
	 */
	public void loadKeyPair(Map<String, Object> map) {
		fsPKIKeyPair = new AscKeyPair();
		// Only the public key is loaded from the map.
		fsPKIKeyPair.loadPublicKey(map);
	}

	/**
	 * Gets the FS PKI key pair.
	 *
	 * @return the FS PKI key pair
	 */
	public AscKeyPair getFsPKIKeyPair() {
		return fsPKIKeyPair;
	}

	@Override
	public void registerAliases(XmlMapper asc) {
		asc.aliasField(getClass(), "fsPKIKeyPair", "pki-key-pair");
		// fsPKIKeyPair must be non-null, or this throws NullPointerException.
		fsPKIKeyPair.registerAliases(asc);
	}

	/**
	 * Sets the FS PKI key pair.
	 *
	 * @param fsPKIKeyPair the new FS PKI key pair
	 */
	public void setFsPKIKeyPair(AscKeyPair fsPKIKeyPair) {
		this.fsPKIKeyPair = fsPKIKeyPair;
	}

}
