/*
 * Holds a RequestHeader built from a type code and a comment, and registers the concrete subclass
 * as the "request" root element with the header aliases beneath it.
 */
package com.obdetor.filesecure.model.api.request;

import com.obdetor.filesecure.model.api.PojoXmlConvertable;

import mapper.XmlMapper;

/**
 * 
 * Root class for all requests sent from the client
 * 
 */
public abstract class Request implements PojoXmlConvertable
{
  private RequestHeader requestHeader;

  public Request(int aRequestType, RequestComment aRequestComment)
  {
    // The two-argument form always passes false for the skip-session-key flag.
    this.requestHeader = new RequestHeader(aRequestType, aRequestComment,
      false);
  }

  public Request(int aRequestType, RequestComment aRequestComment,
      boolean aSkipSessionKey)
  {
    this.requestHeader = new RequestHeader(aRequestType, aRequestComment,
      aSkipSessionKey);
  }

  public RequestHeader getRequestHeader()
  {
    return requestHeader;
  }

  public void registerAliases(XmlMapper aRegisterAliases)
  {
    // getClass() is the runtime subclass, so each request type is aliased to the same element
    // name.
    aRegisterAliases.aliasClass("request", getClass());
    aRegisterAliases.aliasField(getClass(), "requestHeader", "request-header");
    requestHeader.registerAliases(aRegisterAliases);
  }

  /**
   * @param aRequestHeader
   *          the requestHeader to set
   */
  public void setRequestHeader(RequestHeader aRequestHeader)
  {
    this.requestHeader = aRequestHeader;
  }

  /**
   * Leaves requestHeader null, so registerAliases fails unless setRequestHeader is called first.
   */
  public Request()
  {
  }
}
