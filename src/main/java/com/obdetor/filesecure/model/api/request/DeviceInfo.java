/*
 * Device identity sent inside request details; each instance copies the id and model from the
 * platform-level DeviceInfo statics, and both can be overridden through the setters.
 */
package com.obdetor.filesecure.model.api.request;

import com.obdetor.filesecure.model.api.PojoXmlConvertable;

import mapper.XmlMapper;

public class DeviceInfo implements PojoXmlConvertable
{
  /**
   * Fully qualified because this class shares the simple name; the value is read at construction,
   * so later changes to the static do not reach existing instances.
   */
  private String deviceId = device.info.DeviceInfo.androidId;

  private String deviceName = device.info.DeviceInfo.deviceModel;

  public String getDeviceId()
  {
    return deviceId;
  }

  public String getDeviceName()
  {
    return deviceName;
  }

  public void registerAliases(XmlMapper aXstream)
  {
    aXstream.aliasField(getClass(), "deviceId", "device-id");
    aXstream.aliasField(getClass(), "deviceName", "device-name");
  }

  /**
   * @param aDeviceId
   *          the deviceId to set
   */
  public void setDeviceId(String aDeviceId)
  {
    this.deviceId = aDeviceId;
  }

  /**
   * @param aDeviceName
   *          the deviceName to set
   */
  public void setDeviceName(String aDeviceName)
  {
    this.deviceName = aDeviceName;
  }

}
