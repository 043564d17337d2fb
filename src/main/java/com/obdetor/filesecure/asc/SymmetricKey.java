/*
 * Holds a cipher algorithm id, key length and block length together with the AscSecureKey whose
 * decrypted data supplies the key bytes; -1 marks a value not yet set. validate gates load here
 * and every SessionKey cipher call, and registerAliases maps the fields to XML names.
 */
package com.obdetor.filesecure.asc;

import com.obdetor.filesecure.model.api.PojoXmlConvertable;

import java.util.Map;

import errors.AppException;
import app.filemodel.FileError;
import app.filemodel.FileError.ErrorCode;
import mapper.XmlMapper;

public class SymmetricKey implements PojoXmlConvertable {

	protected int algo = -1;
	protected int keyLength = -1;
	protected int blockLength = -1;

	protected AscSecureKey fsSecureKey = null;

	public void load(Map<String, Object> map) throws AppException {

		validate();

		fsSecureKey.loadServerPrivateData(map);
	}

	public void initialize(Map<String, Object> map) {

		// Replaces any existing secure key and leaves algo and both lengths untouched.
		fsSecureKey = new AscSecureKey();

		fsSecureKey.loadFromMap(map);
	}

	public void validate() throws AppException {

		if (null == fsSecureKey) {
			throw new AppException("FSSecure Key is null", new FileError(ErrorCode.ASC_ERR));
		}

		// Only negatives are rejected, so zero passes as a valid algo or length.
		if (algo < 0) {
			throw new AppException("Algo is invalid", new FileError(ErrorCode.ASC_ERR));
		}

		if (keyLength < 0) {
			throw new AppException("Key Length is invalid", new FileError(ErrorCode.ASC_ERR));
		}

		if (blockLength < 0) {
			throw new AppException("Block Length is invalid", new FileError(ErrorCode.ASC_ERR));
		}
	}

	public int getAlgo() {

		return this.algo;
	}

	public int getBlockLength() {

		return this.blockLength;
	}

	public AscSecureKey getFsSecureKey() {

		return this.fsSecureKey;
	}

	public int getKeyLength() {

		return this.keyLength;
	}

	@Override
	public void registerAliases(XmlMapper mapper) {

		mapper.aliasField(this.getClass(), "algo", "algo");
		mapper.aliasField(this.getClass(), "keyLength", "key-length");
		mapper.aliasField(this.getClass(), "blockLength", "block-length");
		mapper.aliasField(this.getClass(), "fsSecureKey", "key");

		// fsSecureKey must be non-null here, or the nested alias call fails.
		fsSecureKey.registerAliases(mapper);
	}

	public void setAlgo(int algo) {

		this.algo = algo;
	}

	public void setBlockLength(int length) {

		this.blockLength = length;
	}

	public void setFsSecureKey(AscSecureKey fsKey) {

		this.fsSecureKey = fsKey;
	}

	public void setKeyLength(int length) {

		this.keyLength = length;
	}
}
