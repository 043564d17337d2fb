/*
 * Reply carrying a refresh token. The populate constructor creates an empty RefreshToken so
 * registerAliases can delegate to it. The no-argument form leaves the token null.
 */
package com.obdetor.filesecure.model.api.response;

import auth.RefreshToken;

import mapper.XmlMapper;

public class GetRefreshTokenResponse extends ASCResponse {
    RefreshToken refreshToken;

    public GetRefreshTokenResponse(final boolean populate) {
        super(true);
        this.refreshToken = new RefreshToken();
    }

    public GetRefreshTokenResponse() {
        // With refreshToken null, registerAliases throws until setRefreshToken is called.
        super();
    }

    public RefreshToken getRefreshToken() {
        return this.refreshToken;
    }

    @Override
    public void registerAliases(final XmlMapper mapper) {
        super.registerAliases(mapper);
        mapper.aliasField(this.getClass(), "refreshToken", "refresh-token");
        this.refreshToken.registerAliases(mapper);
    }

    public void setRefreshToken(final RefreshToken refreshToken) {
        this.refreshToken = refreshToken;
    }

}
