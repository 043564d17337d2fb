/*
 * Adds a LoginContext, under login-context, to the common Response fields.
 */
package com.obdetor.filesecure.model.api.response;

import com.obdetor.filesecure.model.api.LoginContext;

import mapper.XmlMapper;

public class VerifyAuthResponse extends Response {
	private LoginContext loginContext;

	public VerifyAuthResponse() {
		super();
	}

	public VerifyAuthResponse(boolean bDummy) {
		// Pre-builds both the base RequestStatus and the LoginContext so alias registration can
		// descend into each.
		super(bDummy);
		loginContext = new LoginContext(bDummy);
	}

	public LoginContext getLoginContext() {
		return loginContext;
	}

	@Override
	public void registerAliases(XmlMapper mapper) {
		super.registerAliases(mapper);
		mapper.aliasField(this.getClass(),
				"loginContext", "login-context"); 
		// Fails on a null loginContext, so build this object with the boolean constructor before
		// registering.
		loginContext.registerAliases(mapper);
		
	}

	public void setLoginContext(LoginContext loginContext) {
		this.loginContext = loginContext;
	}
}
