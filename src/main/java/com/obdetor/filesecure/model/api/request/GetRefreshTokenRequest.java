/*
 * Request of type REQ_TYPE_GET_REFRESH_TOKEN carrying GetRTRequestDetails, with the header type
 * and comment set by the constructor.
 */
package com.obdetor.filesecure.model.api.request;

public class GetRefreshTokenRequest extends ASCRequest
{

  private GetRTRequestDetails requestDetails;

  public GetRefreshTokenRequest()
  {
    super(RequestType.REQ_TYPE_GET_REFRESH_TOKEN,
      RequestComment.REFRESH_TOKEN_REQ_COMMENT);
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
   * com.obdetor.filesecure.model.api.request.ASCRequest#setRequestDetails
   * (com.obdetor.filesecure.model.api.request.ASCRequestDetails)
   */
  @Override
  public void setRequestDetails(ASCRequestDetails aRequestDetails)
  {
    // Only GetRTRequestDetails can be stored here; any other subtype throws ClassCastException,
    // and null is accepted.
    this.requestDetails = (GetRTRequestDetails) aRequestDetails;
  }
}
