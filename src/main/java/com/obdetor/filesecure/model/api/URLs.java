/*
 * Wraps a list of URL strings for XML mapping.
 */
package com.obdetor.filesecure.model.api;

import java.util.ArrayList;

import mapper.XmlMapper;

public class URLs implements PojoXmlConvertable
{
	private ArrayList<String> url;

	public ArrayList<String> getUrl()
	{
		return url;
	}

	@Override
	public void registerAliases(XmlMapper mapper)
	{
		// The url list is registered as an implicit collection, and url is also the class alias
		// for URLs.
		mapper.addImplicitCollection(this.getClass(), "url");
		mapper.aliasClass("url", URLs.class);
	}
	
	public void setUrl(ArrayList<String> url)
	{
		this.url = url;
	}
}
