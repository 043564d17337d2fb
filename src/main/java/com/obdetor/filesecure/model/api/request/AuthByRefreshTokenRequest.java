/*
 * Request of type REQ_TYPE_AUTH_BY_REFRESH_TOKEN whose details are an AuthByRTRequestDetails; its
 * type code and resource comment are fixed by the constructor.
 */
package com.obdetor.filesecure.model.api.request;

public class AuthByRefreshTokenRequest extends ASCRequest
{
  private AuthByRTRequestDetails requestDetails;

  public AuthByRefreshTokenRequest()
  {
    super(RequestType.REQ_TYPE_AUTH_BY_REFRESH_TOKEN,
      RequestComment.AUTH_BY_RT_REQ_COMMENT);
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.obdetor.filesecure.model.api.request.ASCRequest#getRequestDetails()
   */
  @Override
  public ASCRequestDetails getRequestDetails()
  {
    return requestDetails;
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.obdetor.filesecure.model.api.request.ASCRequest#setRequestDetails(
   * com.obdetor.filesecure.model.api.request.ASCRequestDetails)
   */
  @Override
  public void setRequestDetails(ASCRequestDetails aRequestDetails)
  {
    // The cast throws ClassCastException if any other ASCRequestDetails subtype is passed, while
    // null is accepted and stored.
    this.requestDetails = (AuthByRTRequestDetails) aRequestDetails;
  }

}
