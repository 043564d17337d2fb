package com.obdetor.filesecure.model.api;

import mapper.XmlMapper;

/**
 * Object for xml encryption details. 
 * 
 */
public class EncryptionDetails implements PojoXmlConvertable
{
	/**
	 * Algorithm code
	 */
	private long algo;
	
	/**
	 * Block length for cipher.
	 */
	private long blockLength;
	
	/**
	 * Data encryption key
	 */
	private String dataEncKey;
	
	/**
	 * Flag to check if key is encrypted
	 */
	private boolean keyEncrypted;
	
	/**
	 * Length for key.
	 */
	private long keyLength;
	
	/**
	 * Constructor with stub.
	 * 
	 * @param isStub
	 *        TRue if stub is being called, false otherwise.
	 */
	public EncryptionDetails(boolean isStub)
	{}
	
	/**
	 * All fields start unset: numbers 0, key null, keyEncrypted false.
	 */
	public EncryptionDetails() {}
	
	public long getAlgo() {
		return algo;
	}

	public long getBlockLength() {
		return blockLength;
	}

	public String getDataEncKey() {
		return dataEncKey;
	}

	/**
	 * Gives the flag as 1 or 0 where a number is expected; isKeyEncrypted gives the boolean for
	 * the same field.
	 */
	public int getKeyEncrypted() 
	{
		return keyEncrypted ? 1 : 0;
	}

	public long getKeyLength() {
		return keyLength;
	}

	public boolean isKeyEncrypted() {
		return keyEncrypted;
	}
	
	/**
	 * algo is not renamed and keeps its field name; the other four get hyphenated names.
	 */
	@Override
	public void registerAliases(XmlMapper mapper)
	{
		mapper.aliasField(this.getClass(), "keyLength", "key-length");
		mapper.aliasField(this.getClass(), "blockLength", "block-length");
		mapper.aliasField(this.getClass(), "keyEncrypted", "key-encrypted");
		mapper.aliasField(this.getClass(), "dataEncKey", "data-enc-key");
	}

	public void setAlgo(long algo) {
		this.algo = algo;
	}

	public void setBlockLength(long blockLength) {
		this.blockLength = blockLength;
	}

	public void setDataEncKey(String dataEncKey) {
		this.dataEncKey = dataEncKey;
	}

	public void setKeyEncrypted(boolean keyEncrypted) {
		this.keyEncrypted = keyEncrypted;
	}

	public void setKeyLength(long keyLength) {
		this.keyLength = keyLength;
	}
	
}
