package com.obdetor.filesecure.model.api.request;

import com.obdetor.filesecure.model.api.PojoXmlConvertable;

import mapper.XmlMapper;

/**
 * The five fields all default to 1 and change only through the setters.
 */
public class PingServerRequestedInfo implements PojoXmlConvertable
{
  /**
   * The field names start with a capital letter, and the strings given to aliasField must match
   * that spelling exactly.
   */
  private int SupportedFeatures = 1;

  private int ComponentConfigurations = 1;

  private int HtmlWrappedVersion = 1;

  private int LoginContext = 1;

  private int InternalDomainSuffixes = 1;


  public int getComponentConfigurations()
  {
    return ComponentConfigurations;
  }

  /**
   * @return the htmlWrappedVersion
   */
  public int getHtmlWrappedVersion()
  {
    return HtmlWrappedVersion;
  }


  /**
   * @return the internalDomainSuffixes
   */
  public int getInternalDomainSuffixes()
  {
    return InternalDomainSuffixes;
  }


  /**
   * @return the loginContext
   */
  public int getLoginContext()
  {
    return LoginContext;
  }


  public int getSupportedFeatures()
  {
    return SupportedFeatures;
  }


  /**
   * Each string must equal a field name as spelled. HtmlWrappedVersion is sent as
   * html-wrapper-versions, which is not derived from the field name.
   */
  public void registerAliases(XmlMapper aXstream)
  {
    // supported features
    aXstream.aliasField(getClass(), "SupportedFeatures", "supported-features");

    // component configurations
    aXstream.aliasField(getClass(),
      "ComponentConfigurations", "component-configurations");

    // html wrapped version
    aXstream.aliasField(getClass(), "HtmlWrappedVersion", "html-wrapper-versions");

    // Login Context
    aXstream.aliasField(getClass(), "LoginContext", "login-context");

    // Internal Domain Suffixes
    aXstream.aliasField(getClass(),
      "InternalDomainSuffixes", "internal-domain-suffixes");
  }

  /**
   * @param aComponentConfigurations the componentConfigurations to set
   */
  public void setComponentConfigurations(int aComponentConfigurations)
  {
    ComponentConfigurations = aComponentConfigurations;
  }

  /**
   * @param aHtmlWrappedVersion the htmlWrappedVersion to set
   */
  public void setHtmlWrappedVersion(int aHtmlWrappedVersion)
  {
    HtmlWrappedVersion = aHtmlWrappedVersion;
  }

  /**
   * @param aInternalDomainSuffixes the internalDomainSuffixes to set
   */
  public void setInternalDomainSuffixes(int aInternalDomainSuffixes)
  {
    InternalDomainSuffixes = aInternalDomainSuffixes;
  }

  /**
   * @param aLoginContext the loginContext to set
   */
  public void setLoginContext(int aLoginContext)
  {
    LoginContext = aLoginContext;
  }

  /**
   * @param aSupportedFeatures the supportedFeatures to set
   */
  public void setSupportedFeatures(int aSupportedFeatures)
  {
    SupportedFeatures = aSupportedFeatures;
  }
}
