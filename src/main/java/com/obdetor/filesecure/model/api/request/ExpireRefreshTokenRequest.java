/*
 * Request of type REQ_TYPE_EXPIRE_REFRESH_TOKEN carrying ExpireRTRequestDetails; the header type
 * and comment are fixed by the constructor.
 */
package com.obdetor.filesecure.model.api.request;

public class ExpireRefreshTokenRequest extends ASCRequest
{
  private ExpireRTRequestDetails requestDetails;

  public ExpireRefreshTokenRequest()
  {
    super(RequestType.REQ_TYPE_EXPIRE_REFRESH_TOKEN,
      RequestComment.EXPIRE_RT_REQ_COMMENT);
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
    // Narrows to ExpireRTRequestDetails; passing another details subtype fails with
    // ClassCastException, while null is stored as is.
    this.requestDetails = (ExpireRTRequestDetails) aRequestDetails;
  }
}
