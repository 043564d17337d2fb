package com.obdetor.filesecure.model.api.request;

import com.obdetor.filesecure.model.api.PojoXmlConvertable;

import mapper.XmlMapper;

/**
 * Key metadata carried in every request header, built by RequestHeader from clid, the app id and a
 * fixed key id.
 */
public class ClientKeyMeta implements PojoXmlConvertable
{
  private String clId;

  private String appId;

  private String keyId;

  public ClientKeyMeta(String aClId, String aAppId, String aKeyId)
  {
    this.clId = aClId;
    this.appId = aAppId;
    this.keyId = aKeyId;
  }

  /**
   * @return the appId
   */
  public String getAppId()
  {
    return appId;
  }

  /**
   * @return the clId
   */
  public String getClId()
  {
    return clId;
  }

  /**
   * @return the keyId
   */
  public String getKeyId()
  {
    return keyId;
  }

  public void registerAliases(XmlMapper aXstream)
  {
	  // The alias is "clid" with no hyphen, unlike the other two fields; the wire name must stay
	  // exactly as written.
	  aXstream.aliasField(getClass(), "clId", "clid");
    aXstream.aliasField(getClass(), "keyId", "key-id");
    aXstream.aliasField(getClass(), "appId", "app-id");
  }

  /**
   * @param aAppId
   *          the appId to set
   */
  public void setAppId(String aAppId)
  {
    this.appId = aAppId;
  }

  /**
   * @param clId
   *          the clId to set
   */
  public void setClId(String clId)
  {
    this.clId = clId;
  }

  /**
   * @param aKeyId
   *          the keyId to set
   */
  public void setKeyId(String aKeyId)
  {
    this.keyId = aKeyId;
  }

}
