package com.obdetor.filesecure.model.api;

import mapper.XmlMapper;

/**
 * Object for wrapping user creds.
 * 
 */
public class User implements PojoXmlConvertable
{
	/**
	 * Email id of the user.
	 */
	private String emailId;
	
	/**
	 * Login id of the user.
	 */
	private String loginId;
	
	/**
	 * Sets nothing, so it behaves the same as the no-arg constructor.
	 */
	public User(boolean isStub)
	{}
	
	public User() { }

	public String getEmailId() {
		return emailId;
	}

	public String getLoginId() {
		return loginId;
	}

	/**
	 * Both fields are renamed to hyphenated names; Entity calls this through its userDetails.
	 */
	@Override
	public void registerAliases(XmlMapper mapper)
	{
		mapper.aliasField(this.getClass(), "loginId", "login-id");
		mapper.aliasField(this.getClass(), "emailId", "email-id");
	}
	
	public void setEmailId(String emailId) {
		this.emailId = emailId;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}
}
