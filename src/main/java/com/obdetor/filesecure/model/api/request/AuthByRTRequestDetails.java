/*
 * Carries what is needed to authenticate with a refresh token: the token, device identity, a
 * client timestamp and a psId. Alias registration first runs the inherited request-key alias, then
 * registers each field's alias, passing nested registration on to the token and device objects.
 */
package com.obdetor.filesecure.model.api.request;

import app.files.DateUtil;
import app.filemodel.DateFormatPattern;
import auth.RefreshToken;

import mapper.XmlMapper;

public class AuthByRTRequestDetails extends ASCRequestDetails
{
  private RefreshToken refreshToken;

  private DeviceInfo deviceInfo = new DeviceInfo();

  /**
   * Formatted once when the object is built, so it records creation time, not send time; a reused
   * instance keeps the old value unless setClientCurrentTime is called.
   */
  private String clientCurrentTime = DateUtil
    .formatNow(DateFormatPattern.API_FORMAT.getPattern());

  private String psId;

  public AuthByRTRequestDetails()
  {
    super();
  }

  public AuthByRTRequestDetails(String aPsId)
  {
    // Chains to the no-arg constructor so deviceInfo and clientCurrentTime get their defaults
    // before psId is set.
    this();
    this.psId = aPsId;
  }

  /**
   * @return the clientCurrentTime
   */
  public String getClientCurrentTime()
  {
    return clientCurrentTime;
  }

  /**
   * @return the deviceInfo
   */
  public DeviceInfo getDeviceInfo()
  {
    return deviceInfo;
  }

  /**
   * @return the psId
   */
  public String getPsId()
  {
    return psId;
  }

  /**
   * @return the refreshToken
   */
  public RefreshToken getRefreshToken()
  {
    return refreshToken;
  }

  @Override
  public void registerAliases(XmlMapper aXstream)
  {
    super.registerAliases(aXstream);
    aXstream.aliasField(getClass(), "refreshToken", "refresh-token");
    // refreshToken is dereferenced here, so it must be set before aliases are registered;
    // deviceInfo below must likewise not have been set to null.
    refreshToken.registerAliases(aXstream);
    aXstream.aliasField(getClass(), "deviceInfo", "device-info");
    deviceInfo.registerAliases(aXstream);
    aXstream.aliasField(getClass(), "clientCurrentTime", "client-current-time");
    aXstream.aliasField(getClass(), "psId", "ps-id");
  }

  /**
   * @param aClientCurrentTime
   *          the clientCurrentTime to set
   */
  public void setClientCurrentTime(String aClientCurrentTime)
  {
    this.clientCurrentTime = aClientCurrentTime;
  }

  /**
   * @param aDeviceInfo
   *          the deviceInfo to set
   */
  public void setDeviceInfo(DeviceInfo aDeviceInfo)
  {
    this.deviceInfo = aDeviceInfo;
  }

  /**
   * @param aPsId
   *          the psId to set
   */
  public void setPsId(String aPsId)
  {
    this.psId = aPsId;
  }

  /**
   * @param aRefreshToken
   *          the refreshToken to set
   */
  public void setRefreshToken(RefreshToken aRefreshToken)
  {
    this.refreshToken = aRefreshToken;
  }

}
