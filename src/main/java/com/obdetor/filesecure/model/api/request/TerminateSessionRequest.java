/*
 * Request model for the terminate call. The constructor fixes its request type and comment through
 * Request, and registerAliases maps requestDetails to the request-details element after the
 * parent's aliases.
 */
package com.obdetor.filesecure.model.api.request;

import mapper.XmlMapper;

public class TerminateSessionRequest extends Request
{
    private TerminateRequestDetails requestDetails;

    public TerminateSessionRequest() {
        super(RequestType.REQ_TYPE_TERMINATE, RequestComment.TERMINATE_REQ_COMMENT);
    }

    public TerminateRequestDetails getRequestDetails() {
        return this.requestDetails;
    }

    @Override
    public void registerAliases(final XmlMapper mapper) {
        super.registerAliases(mapper);
        // Only the field name is aliased here. This method never touches the details object, so it
        // runs even while requestDetails is null.
        mapper.aliasField(this.getClass(), "requestDetails", "request-details");
    }

    public void setRequestDetails(final TerminateRequestDetails requestDetails) {
        this.requestDetails = requestDetails;
    }
}
