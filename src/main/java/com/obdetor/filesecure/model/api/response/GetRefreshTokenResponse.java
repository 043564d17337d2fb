package com.obdetor.filesecure.model.api.response;

import auth.RefreshTokenStore;

import mapper.XmlMapper;

public class GetRefreshTokenResponse extends ASCResponse {
    RefreshTokenStore refreshToken;

    /**
     * Only this constructor builds refreshToken, which registerAliases needs non-null.
     */
    public GetRefreshTokenResponse(final boolean populate) {
        super(true);
        this.refreshToken = new RefreshTokenStore();
    }

    public GetRefreshTokenResponse() {
        super();
    }

    public RefreshTokenStore getRefreshToken() {
        return this.refreshToken;
    }

    @Override
    public void registerAliases(final XmlMapper mapper) {
        super.registerAliases(mapper);
        mapper.aliasField(this.getClass(), "refreshToken", "refresh-token");
        this.refreshToken.registerAliases(mapper);
    }

    public void setRefreshToken(final RefreshTokenStore refreshToken) {
        this.refreshToken = refreshToken;
    }

}
