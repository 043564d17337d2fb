/*
 * Verify-auth request model. The no-argument constructor creates a fresh VerifyAuthRequestDetails,
 * so registerAliases can delegate to it without further setup.
 */
package com.obdetor.filesecure.model.api.request;

import mapper.XmlMapper;

public class VerifyAuthRequest extends Request
{
    private VerifyAuthRequestDetails requestDetails;
    
    public VerifyAuthRequest(){
        super(RequestType.REQ_TYPE_VERIFY_AUTH,RequestComment.VERIFY_REQ_COMMENT);
        this.requestDetails=new VerifyAuthRequestDetails();
    }
    public VerifyAuthRequest(VerifyAuthRequestDetails verifyAuthRequestDetails){
        this();
        // The default details built by this() are thrown away and replaced by the caller's object.
        // Passing null here makes registerAliases throw.
        this.requestDetails=verifyAuthRequestDetails;
    }
    
    public VerifyAuthRequestDetails getRequestDetails() {
        return requestDetails;
    }
    public void setRequestDetails(VerifyAuthRequestDetails requestDetails) {
        this.requestDetails = requestDetails;
    }
    @Override
    public void registerAliases(XmlMapper mapper) {
        super.registerAliases(mapper);
        mapper.aliasField(this.getClass(), "requestDetails", "request-details");
        this.requestDetails.registerAliases(mapper);
    }
}
