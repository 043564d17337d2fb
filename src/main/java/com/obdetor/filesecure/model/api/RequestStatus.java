/*
 * Carries a request's numeric return value, error and display messages and a list of Warning
 * objects, with hyphenated aliases for the mapper. registerAliases reads no field values, so it
 * works on any instance, including one whose warnings list is null.
 */
package com.obdetor.filesecure.model.api;

import java.util.ArrayList;

import mapper.XmlMapper;

public class RequestStatus implements PojoXmlConvertable
{
	/**
	 * Display message.
	 */
	private String displayMessage;
	/**
	 * Error message
	 */
	private String errorMessage;
	/**
	 * Status code of request.
	 */
	private long returnValue;
	
	/**
	 * Warnings for the request.
	 */
	private ArrayList<Warning> warnings;

	/**
	 * returnValue arrives as a boxed Long and is unboxed on assignment, so passing null throws
	 * NullPointerException; the warnings list is kept by reference.
	 */
	public RequestStatus(Long returnValue,String errorMessage,String displayMessage,ArrayList<Warning> warnings)
	{
		super();
		this.returnValue=returnValue;
		this.errorMessage=errorMessage;
		this.displayMessage=displayMessage;
		this.warnings=warnings;
	}
	
	public RequestStatus() { }
	
	public RequestStatus(boolean isStub)
	{}
	
	public String getDisplayMessage()
	{
		return displayMessage;
	}
	public String getErrorMessage()
	{
		return errorMessage;
	}
	public long getReturnValue()
	{
		return returnValue;
	}
	public ArrayList<Warning> getWarnings() {
		return warnings;
	}
	@Override
	public void registerAliases(XmlMapper mapper)
	{
		mapper.aliasField(this.getClass(), "returnValue", "return-value");
		mapper.aliasField(this.getClass(), "errorMessage", "error-message");
		mapper.aliasField(this.getClass(), "displayMessage", "display-message");
		// Warning aliases are registered through a fresh instance, so no warning needs to be
		// present in the list.
		mapper.aliasClass("warning", Warning.class);
		new Warning().registerAliases(mapper);
	}
	
	public void setDisplayMessage(String displayMessage)
	{
		this.displayMessage = displayMessage;
	}
	public void setErrorMessage(String errorMessage)
	{
		this.errorMessage = errorMessage;
	}
	
	public void setReturnValue(long returnValue)
	{
		this.returnValue = returnValue;
	}
	
	public void setWarnings(ArrayList<Warning> warnings) {
		this.warnings = warnings;
	}
}
