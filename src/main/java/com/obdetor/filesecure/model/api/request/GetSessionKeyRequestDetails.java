/*
 * Empty details body for the session-key request, which registers no aliases because it has no
 * fields.
 */
package com.obdetor.filesecure.model.api.request;

import com.obdetor.filesecure.model.api.PojoXmlConvertable;

import mapper.XmlMapper;

public class GetSessionKeyRequestDetails extends RequestDetails
  implements PojoXmlConvertable
{

  @Override
  public void registerAliases(XmlMapper aRegisterAliases)
  {
    // no fields to alias
  }

}
