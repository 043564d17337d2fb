/*
 * Ping request of type REQ_TYPE_PING whose details hold the requested-info flags.
 */
package com.obdetor.filesecure.model.api.request;

import mapper.XmlMapper;

public class PingServerRequest extends Request
{
  private PingServerRequestDetails requestDetails;

  public PingServerRequest()
  {
    super(RequestType.REQ_TYPE_PING, RequestComment.PING_REQ_COMMENT);
  }

  /**
   * @return the requestDetails
   */
  public PingServerRequestDetails getRequestDetails()
  {
    return requestDetails;
  }

  @Override
  public void registerAliases(XmlMapper aAliasRegister)
  {
    super.registerAliases(aAliasRegister);
    aAliasRegister.aliasField(getClass(), "requestDetails", "request-details");
    // Aliases come from a fresh PingServerRequestDetails, so registration works even when
    // requestDetails was never set, since the aliases depend on the class rather than on field
    // values.
    new PingServerRequestDetails().registerAliases(aAliasRegister);
  }

  /**
   * @param aRequestDetails
   *          the requestDetails to set
   */
  public void setRequestDetails(PingServerRequestDetails aRequestDetails)
  {
    this.requestDetails = aRequestDetails;
  }

}
