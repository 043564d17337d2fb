/*
 * Reply to authentication by refresh token, carrying the refresh token and the login context. The
 * populate constructor creates both parts and passes populate on to LoginContext. The no-argument
 * constructor leaves both null, for the mapper or the setters to fill.
 */
package com.obdetor.filesecure.model.api.response;

import com.obdetor.filesecure.model.api.LoginContext;

import auth.RefreshToken;

import mapper.XmlMapper;

public class AuthByRefreshTokenResponse extends ASCResponse {
    RefreshToken refreshToken;
    private LoginContext loginContext;

    public AuthByRefreshTokenResponse(boolean populate) {
        super(populate);
        this.refreshToken = new RefreshToken();
        this.loginContext = new LoginContext(populate);
    }

    public AuthByRefreshTokenResponse() {
        // Both fields stay null here, so registerAliases on such an instance throws until both
        // setters have been called.
        super();
    }

    public LoginContext getLoginContext() {
        return this.loginContext;
    }

    public RefreshToken getRefreshToken() {
        return this.refreshToken;
    }

    @Override
    public void registerAliases(final XmlMapper mapper) {
        super.registerAliases(mapper);
        mapper.aliasField(this.getClass(), "loginContext", "login-context");
        // Each nested object registers its own aliases, so neither may be null when this runs.
        this.loginContext.registerAliases(mapper);
        mapper.aliasField(this.getClass(), "refreshToken", "refresh-token");
        this.refreshToken.registerAliases(mapper);
    }

    public void setLoginContext(final LoginContext loginContext) {
        this.loginContext = loginContext;
    }

    public void setRefreshToken(final RefreshToken refreshToken) {
        this.refreshToken = refreshToken;
    }
}
