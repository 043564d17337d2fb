/*
 * Details for fetching a refresh token, carrying only device identity beside the inherited request
 * key.
 */
package com.obdetor.filesecure.model.api.request;

import mapper.XmlMapper;

public class GetRTRequestDetails extends ASCRequestDetails
{

  DeviceInfo deviceInfo = new DeviceInfo();

  public GetRTRequestDetails()
  {
    super();
  }

  /**
   * @return the deviceInfo
   */
  public DeviceInfo getDeviceInfo()
  {
    return deviceInfo;
  }

  @Override
  public void registerAliases(XmlMapper aXstream)
  {
    super.registerAliases(aXstream);
    aXstream.aliasField(getClass(), "deviceInfo", "device-info");
    // deviceInfo starts non-null, but a null passed to setDeviceInfo would make this call fail.
    deviceInfo.registerAliases(aXstream);
  }

  /**
   * @param aDeviceInfo
   *          the deviceInfo to set
   */
  public void setDeviceInfo(DeviceInfo aDeviceInfo)
  {
    this.deviceInfo = aDeviceInfo;
  }

}
