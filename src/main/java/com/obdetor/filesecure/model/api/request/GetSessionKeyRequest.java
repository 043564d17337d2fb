/*
 * Session-key request built directly on Request rather than ASCRequest, so its details carry no
 * request key.
 */
package com.obdetor.filesecure.model.api.request;

import mapper.XmlMapper;

public class GetSessionKeyRequest extends Request
{
  private GetSessionKeyRequestDetails requestDetails;

  public GetSessionKeyRequest()
  {
    // The third argument, true, is passed as the header's skip-session-key flag; every other
    // request shown uses the two-argument form, which passes false.
    super(RequestType.REQ_TYPE_GET_SESSION_KEY,
      RequestComment.SESSION_KEY_REQ_COMMENT, true);
  }

  /**
   * @return the requestDetails
   */
  public GetSessionKeyRequestDetails getRequestDetails()
  {
    return requestDetails;
  }

  @Override
  public void registerAliases(XmlMapper aAliasRegister)
  {
    super.registerAliases(aAliasRegister);
    aAliasRegister.aliasField(getClass(), "requestDetails", "request-details");
  }

  /**
   * @param aRequestDetails
   *          the requestDetails to set
   */
  public void setRequestDetails(GetSessionKeyRequestDetails aRequestDetails)
  {
    this.requestDetails = aRequestDetails;
  }

}
