/*
 * Carries what is needed to expire a refresh token: the token, device identity and psId, plus the
 * inherited request key. Alias registration runs the parent first, then each field, passing nested
 * registration on to the token and device objects.
 */
package com.obdetor.filesecure.model.api.request;

import auth.RefreshToken;

import mapper.XmlMapper;

public class ExpireRTRequestDetails extends ASCRequestDetails
{

  private RefreshToken refreshToken;

  private DeviceInfo deviceInfo = new DeviceInfo();

  private String psId;

  public ExpireRTRequestDetails()
  {
    super();
  }

  /**
   * Chains to the no-arg constructor so deviceInfo keeps its default before psId is assigned.
   */
  public ExpireRTRequestDetails(String aPsId)
  {
    this();
    this.psId = aPsId;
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
    // Dereferences refreshToken, so it must be set before aliases are registered; the same holds
    // for deviceInfo if its setter was given null.
    refreshToken.registerAliases(aXstream);
    aXstream.aliasField(getClass(), "deviceInfo", "device-info");
    deviceInfo.registerAliases(aXstream);
    aXstream.aliasField(getClass(), "psId", "ps-id");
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
