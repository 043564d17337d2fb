/*
 * Expire-refresh-token reply with no fields of its own. registerAliases adds nothing beyond what
 * ASCResponse registers.
 */
package com.obdetor.filesecure.model.api.response;

import mapper.XmlMapper;

public class ExpireRefreshTokenResponse extends ASCResponse {
    public ExpireRefreshTokenResponse(final boolean populate) {
        super(populate);
    }

    public ExpireRefreshTokenResponse() {
        super();
    }

    @Override
    public void registerAliases(final XmlMapper mapper) {
        super.registerAliases(mapper);
    }

}
