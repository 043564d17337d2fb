package com.obdetor.filesecure.model.api.request;

import com.obdetor.filesecure.model.api.App;

import config.AppVersion;
import config.AppIdentity;

import app.files.StringResources;

import mapper.XmlMapper;

/**
 * 
 * Request header class for all types of requests
 * 
 */

public class RequestHeader
{
  private int requestType;

  private String comments;

  private int compatibilityNo;

  private String libVersion;

  private String clid;

  private int protocolVersion;

  private String clientLocale;

  private App app;

  private ClientKeyMeta clientKeyMeta;

  public RequestHeader(int aRequestType, RequestComment aRequestComment,
      boolean aSkipSessionKey)
  {
    this.requestType = aRequestType;
    // aRequestComment must be non-null; its toString gives the resource text stored as comments.
    this.comments = aRequestComment.toString();
    // Compatibility 500, protocol 2 and locale en-US are the same for every request; only the
    // setters change them.
    this.compatibilityNo = 500;
    this.libVersion = AppVersion.libVersion;
    // clid is decoded once here and reused for clientKeyMeta, so both carry the same value.
    this.clid = StringResources.fromBytes(AppVersion.clidBytes);
    this.protocolVersion = 2;
    this.clientLocale = "en-US";
    this.app = new App(StringResources.fromBytes(AppIdentity.appIdBytes),
      "FileSecure Viewer Plugin for Android");
    // The app id bytes are decoded separately for App and ClientKeyMeta, and the key id is a fixed
    // string.
    this.clientKeyMeta = new ClientKeyMeta(clid,
      StringResources.fromBytes(AppIdentity.appIdBytes), "fslite_android_1");
  }

  /**
   * Leaves clientKeyMeta null, so registerAliases throws until setClientKeyMeta is called.
   */
  public RequestHeader()
  {
  }

  /**
   * @return the app
   */
  public App getApp()
  {
    return app;
  }

  /**
   * @return the clid
   */
  public String getClid()
  {
    return clid;
  }

  /**
   * @return the clientKeyMeta
   */
  public ClientKeyMeta getClientKeyMeta()
  {
    return clientKeyMeta;
  }

  /**
   * @return the clientLocale
   */
  public String getClientLocale()
  {
    return clientLocale;
  }

  /**
   * @return the comments
   */
  public String getComments()
  {
    return comments;
  }

  /**
   * @return the compatibilityNo
   */
  public int getCompatibilityNo()
  {
    return compatibilityNo;
  }

  /**
   * @return the libVersion
   */
  public String getLibVersion()
  {
    return libVersion;
  }

  /**
   * @return the protocolVersion
   */
  public int getProtocolVersion()
  {
    return protocolVersion;
  }

  /**
   * @return the requestType
   */
  public int getRequestType()
  {
    return requestType;
  }

  /**
   * comments, clid and app get no alias here; only the six listed fields and the key meta are
   * renamed.
   */
  public void registerAliases(XmlMapper aXstream)
  {
    aXstream.aliasField(getClass(), "requestType", "request-type");
    aXstream.aliasField(getClass(), "compatibilityNo", "compatibility-no");
    aXstream.aliasField(getClass(), "libVersion", "lib-version");
    aXstream.aliasField(getClass(), "protocolVersion", "protocol-version");
    aXstream.aliasField(getClass(), "clientLocale", "client-locale");
    aXstream.aliasField(getClass(), "clientKeyMeta", "client-key-meta");
    // clientKeyMeta must be non-null at this point.
    clientKeyMeta.registerAliases(aXstream);
  }

  /**
   * @param aApp
   *          the app to set
   */
  public void setApp(App aApp)
  {
    this.app = aApp;
  }

  /**
   * @param aClid
   *          the clid to set
   */
  public void setClid(String aClid)
  {
    this.clid = aClid;
  }

  /**
   * @param aClientKeyMeta
   *          the clientKeyMeta to set
   */
  public void setClientKeyMeta(ClientKeyMeta aClientKeyMeta)
  {
    this.clientKeyMeta = aClientKeyMeta;
  }

  /**
   * @param aClientLocale
   *          the clientLocale to set
   */
  public void setClientLocale(String aClientLocale)
  {
    this.clientLocale = aClientLocale;
  }

  /**
   * @param aComments
   *          the comments to set
   */
  public void setComments(String aComments)
  {
    this.comments = aComments;
  }

  /**
   * @param aCompatibilityNo
   *          the compatibilityNo to set
   */
  public void setCompatibilityNo(int aCompatibilityNo)
  {
    this.compatibilityNo = aCompatibilityNo;
  }

  /**
   * @param aLibVersion
   *          the libVersion to set
   */
  public void setLibVersion(String aLibVersion)
  {
    this.libVersion = aLibVersion;
  }

  /**
   * @param aProtocolVersion
   *          the protocolVersion to set
   */
  public void setProtocolVersion(int aProtocolVersion)
  {
    this.protocolVersion = aProtocolVersion;
  }

  /**
   * @param aRequestType
   *          the requestType to set
   */
  public void setRequestType(int aRequestType)
  {
    this.requestType = aRequestType;
  }

}
