/*
 * Holds a warning's code, message and display message; RequestStatus keeps a list of them and
 * aliases this class as warning.
 */
package com.obdetor.filesecure.model.api;

import mapper.XmlMapper;

public class Warning implements PojoXmlConvertable
{
	private String code;
	/**
	 * Display message.
	 */
	private String displayMessage;
	/**
	 * Warning message
	 */
	private String message;
	
	public String getCode() {
		return code;
	}
	
	public String getDisplayMessage()
	{
		return displayMessage;
	}
	public String getMessage()
	{
		return message;
	}
	
	
	@Override
	public void registerAliases(XmlMapper mapper)
	{
		// RequestStatus calls this on a new instance, so it reads no field values.
		mapper.addImplicitCollection(this.getClass(), "warning");
	}
	public void setCode(String code) {
		this.code = code;
	}
	
	public void setDisplayMessage(String displayMessage)
	{
		this.displayMessage = displayMessage;
	}
	
	public void setMessage(String message)
	{
		this.message = message;
	}	
}
