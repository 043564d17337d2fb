/*
 * Ping request details holding a PingServerRequestedInfo, created with its defaults and
 * replaceable through the setter.
 */
package com.obdetor.filesecure.model.api.request;

import com.obdetor.filesecure.model.api.PojoXmlConvertable;

import mapper.XmlMapper;

public class PingServerRequestDetails extends RequestDetails
  implements PojoXmlConvertable
{
  private PingServerRequestedInfo requestedInfo = new PingServerRequestedInfo();

  public PingServerRequestDetails()
  {
    super();
  }

  public PingServerRequestedInfo getRequestedInfo()
  {
    return requestedInfo;
  }

  public void registerAliases(XmlMapper aRegisterAliases)
  {
    aRegisterAliases.aliasField(getClass(), "requestedInfo", "requested-info");
    // Registers through a new PingServerRequestedInfo, so the aliases are set up even if
    // requestedInfo was set to null.
    new PingServerRequestedInfo().registerAliases(aRegisterAliases);
  }

  /**
   * @param aRequestedInfo
   *          the requestedInfo to set
   */
  public void setRequestedInfo(PingServerRequestedInfo aRequestedInfo)
  {
    this.requestedInfo = aRequestedInfo;
  }

}
