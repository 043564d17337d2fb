package com.obdetor.filesecure.model.api;

import mapper.XmlMapper;

/**
 * Object for storing the container credentials.
 * 
 */
public class Container implements PojoXmlConvertable
{
	/**
	 * Container id
	 */
	private String id;
	
	/**
	 * Representative code
	 */
	private long repCode;
	
	/**
	 * Used when deserializing, since it leaves id null and repCode 0.
	 */
	public Container() {}
	
	/**
	 * stub constructor.
	 * 
	 * @param isStub
	 *        True if contructor is called for stub, false otherwise.
	 */
	public Container(boolean isStub)
	{}
	
	public String getId() {
		return id;
	}

	public long getRepCode() {
		return repCode;
	}

	/**
	 * Only repCode needs a rename; id already matches its field name.
	 */
	@Override
	public void registerAliases(XmlMapper mapper)
	{
		mapper.aliasField(this.getClass(), "repCode", "rep-code");
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setRepCode(long repCode) {
		this.repCode = repCode;
	}
}
