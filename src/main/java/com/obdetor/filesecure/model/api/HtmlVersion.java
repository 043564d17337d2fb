/*
 * Wraps one version string, aliased as ver.
 */
package com.obdetor.filesecure.model.api;

import mapper.XmlMapper;

/**
 * Object for reading version.
 * 
 * 
 */
public class HtmlVersion implements PojoXmlConvertable
{
	/**
	 * Version for html.
	 */
	private String version;
	
	
	/**
	 * Equality looks only at version, which lets HtmlWrappedVersion find a match with contains()
	 * on a freshly built probe; obj must be an HtmlVersion and this version non-null.
	 */
	@Override
	public boolean equals(Object obj) {
		return this.version.equals(((HtmlVersion)obj).version);
	}

	public String getVersion() {
		return version;
	}

	@Override
	public void registerAliases(XmlMapper mapper)
	{
		mapper.aliasField(this.getClass(), "version", "ver");
	}
	
	public void setVersion(String version) {
		this.version = version;
	}
}
