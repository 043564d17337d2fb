/*
 * Base type for ASC responses. The boolean constructor always passes true to Response, whatever
 * populate is, and the no-argument one calls Response's no-argument form.
 */
package com.obdetor.filesecure.model.api.response;

public class ASCResponse extends Response {
    public ASCResponse(final boolean populate) {
        super(true);
    }

    public ASCResponse() {
        super();
    }
}
