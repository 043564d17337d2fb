package com.obdetor.filesecure.model.api;

import java.util.ArrayList;

import mapper.XmlMapper;

import app.files.FileSecureHelper;

/**
 * Object for storing the html wrapped version.
 * 
 * 
 */
public class HtmlWrappedVersion implements PojoXmlConvertable
{
	/**
	 * Supported html wrapped data versions.
	 */
	private ArrayList<HtmlVersion> htmlWrappedDataVersions;
	
	/**
	 * Supported html wrapped template versions.
	 */
	private ArrayList<HtmlVersion> htmlWrappedTemplateVersions;
	
	
	public ArrayList<HtmlVersion> getHtmlWrappedDataVersions() {
		return htmlWrappedDataVersions;
	}

	public ArrayList<HtmlVersion> getHtmlWrappedTemplateVersions() {
		return htmlWrappedTemplateVersions;
	}
	
	/**
	 * Check if wrapped templates version is supported.
	 * 
	 * @return true if the version is in the template versions list, false otherwise.
	 */
	public boolean  isWrappedTemplateVersionSupported(String wrappedTemplateVersion)
	{
		if(FileSecureHelper.isNullOrEmpty(htmlWrappedTemplateVersions))
			return false;
		
		// Builds a probe with only its version set, so contains() matches by version string
		// through HtmlVersion.equals.
		HtmlVersion htmlVersion = new HtmlVersion();
		htmlVersion.setVersion(wrappedTemplateVersion);
		return htmlWrappedTemplateVersions.contains(htmlVersion);		
	}

	/**
	 * Maps each "ver" element to HtmlVersion so both lists fill with typed entries. The throwaway
	 * instance is created only to register its field alias.
	 */
	@Override
	public void registerAliases(XmlMapper mapper)
	{
		mapper.aliasField(this.getClass(), "htmlWrappedTemplateVersions", "template");
		mapper.aliasField(this.getClass(), "htmlWrappedDataVersions", "data");
		mapper.aliasClass("ver", HtmlVersion.class);
		new HtmlVersion().registerAliases(mapper);
	}
	
	public void setHtmlWrappedDataVersions(ArrayList<HtmlVersion> htmlWrappedDataVersions) {
		this.htmlWrappedDataVersions = htmlWrappedDataVersions;
	}

	public void setHtmlWrappedTemplateVersions(ArrayList<HtmlVersion> htmlWrappedTemplateVersions) {
		this.htmlWrappedTemplateVersions = htmlWrappedTemplateVersions;
	}
}
