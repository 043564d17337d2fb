package com.obdetor.filesecure.model.api;

import mapper.XmlMapper;

/**
 * Object to store repository details
 * 
 */
public class Repository implements PojoXmlConvertable
{
	/**
	 * Description of the repository
	 */
	private String description;
	
	/**
	 * Name fo the repository
	 */
	private String name;
	
	/**
	 * Flag to check if we want to preserve session.
	 */
	private boolean preserveSession;
	
	/**
	 * Rep code
	 */
	private long repCode;
	
	/**
	 * Status of the repository.
	 */
	private boolean status;
	
	/**
	 * Constructor with stub.
	 * 
	 * @param isStub
	 *        True if stub is called, false otherwise.
	 */
	public Repository(boolean isStub)
	{}
	public Repository() {
		
	}
	
	public String getDescription() {
		return description;
	}

	public String getName() {
		return name;
	}

	/**
	 * Gives the flag as 1 or 0; isPreserveSession gives the boolean.
	 */
	public int getPreserveSession() {
		return preserveSession ? 1 : 0;
	}

	public long getRepCode() {
		return repCode;
	}

	/**
	 * Gives the flag as 1 or 0; isStatus gives the boolean.
	 */
	public int getStatus() {
		return status ? 1 : 0;
	}
	
	public boolean isPreserveSession() {
		return preserveSession;
	}

	public boolean isStatus() {
		return status;
	}
	
	/**
	 * Only repCode and preserveSession are renamed; the remaining fields keep their field names.
	 */
	@Override
	public void registerAliases(XmlMapper mapper)
	{
		mapper.aliasField(this.getClass(), "repCode", "rep-code");
		mapper.aliasField(this.getClass(), "preserveSession", "preserve-session");
	}

	public void setDescription(String description) {
		this.description = description;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setPreserveSession(boolean preserveSession) {
		this.preserveSession = preserveSession;
	}
	
	public void setRepCode(long repCode) {
		this.repCode = repCode;
	}
	public void setStatus(boolean status) {
		this.status = status;
	}
}
