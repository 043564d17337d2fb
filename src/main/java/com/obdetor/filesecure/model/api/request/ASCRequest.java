/*
 * Abstract base for requests whose body carries ASC request details; subclasses supply the typed
 * details field, and alias registration walks the header first, then the details.
 */
package com.obdetor.filesecure.model.api.request;

import mapper.XmlMapper;

public abstract class ASCRequest extends Request
{
  public abstract ASCRequestDetails getRequestDetails();

  public abstract void setRequestDetails(ASCRequestDetails aRequestDetails);

  public ASCRequest(int aRequestType, RequestComment aRequestComment)
  {
    super(aRequestType, aRequestComment);
  }

  public void registerAliases(XmlMapper aXstream)
  {
    super.registerAliases(aXstream);
    aXstream.aliasField(getClass(), "requestDetails", "request-details");
    // Details must be set before this call, since the returned object is dereferenced.
    getRequestDetails().registerAliases(aXstream);
  }
}
