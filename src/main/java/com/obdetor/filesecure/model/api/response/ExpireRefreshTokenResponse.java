package com.obdetor.filesecure.model.api.response;

import mapper.JsonMapper;

/**
 * Carries no fields of its own; only base aliases apply.
 */
public class ExpireRefreshTokenResponse extends ASCResponse {
    public ExpireRefreshTokenResponse(final boolean populate) {
        super(populate);
    }

    public ExpireRefreshTokenResponse() {
        super();
    }

    @Override
    public void registerAliases(final JsonMapper mapper) {
        super.registerAliases(mapper);
    }

}
