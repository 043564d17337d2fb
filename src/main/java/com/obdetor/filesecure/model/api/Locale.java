/*
 * Holds a country and a launguage string; it does not implement PojoXmlConvertable, so it
 * registers no aliases.
 */
package com.obdetor.filesecure.model.api;

public class Locale
{
	private String country;
	private String launguage;
	public String getCountry()
	{
		return country;
	}
	public String getLaunguage()
	{
		return launguage;
	}
	public void setCountry(String country)
	{
		this.country = country;
	}
	public void setLaunguage(String launguage)
	{
		this.launguage = launguage;
	}
}
