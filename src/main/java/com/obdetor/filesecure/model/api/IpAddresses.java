/*
 * Wraps a list of IP address strings, built by EnvDetails from DeviceInfo.
 */
package com.obdetor.filesecure.model.api;

import java.util.ArrayList;

import mapper.XmlMapper;

/**
 * Object for ip addresses.
 * 
 * 
 */
public class IpAddresses implements PojoXmlConvertable
{
	/**
	 * Array list of ipadresses.
	 */
	private ArrayList<String> ipAddress;

	/**
	 * Keeps the caller's list itself rather than copying it.
	 */
	public IpAddresses(ArrayList<String> ipAddress)
	{
		this.ipAddress = ipAddress;
	}
	
	public IpAddresses() {
		
	}
	
	public ArrayList<String> getIpAddress() {
		return ipAddress;
	}

	@Override
	public void registerAliases(XmlMapper mapper)
	{
		// The string ip-address is registered both as the field alias and as the class alias for
		// IpAddresses.
		mapper.aliasField(this.getClass(), "ipAddress", "ip-address");
		mapper.aliasClass("ip-address", IpAddresses.class);
	}
	
	public void setIpAddress(ArrayList<String> ipAddress) {
		this.ipAddress = ipAddress;
	}
	
}
