/*
 * Holds the AscRequestKey shared by every ASC details subclass and registers its XML field alias,
 * passing nested alias registration on to the key when one is present.
 */
package com.obdetor.filesecure.model.api.request;

import com.obdetor.filesecure.asc.AscRequestKey;
import com.obdetor.filesecure.model.api.PojoXmlConvertable;

import mapper.XmlMapper;

public class ASCRequestDetails extends RequestDetails implements
  PojoXmlConvertable
{
    AscRequestKey requestKey;

    public AscRequestKey getRequestKey()
    {
        return requestKey;
    }

    public void registerAliases(XmlMapper aXstream)
    {
        aXstream.aliasField(getClass(), "requestKey", "request-key");
        // A null key is allowed; then only the field alias is registered.
        if(null != requestKey)
        {
            requestKey.registerAliases(aXstream);
        }
    }

    public void setRequestKey(AscRequestKey aRequestKey)
    {
        this.requestKey = aRequestKey;
    }
}
