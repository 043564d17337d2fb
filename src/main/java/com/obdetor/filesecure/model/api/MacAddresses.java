/*
 * Wraps a list of MAC address strings; EnvDetails and MachineDetails each build one holding a
 * single address from DeviceInfo.
 */
package com.obdetor.filesecure.model.api;

import java.util.ArrayList;

import mapper.XmlMapper;

/**
 * Object for mac addresses.
 * 
 * 
 */
public class MacAddresses implements PojoXmlConvertable
{
	/**
	 * Mac addresses.
	 */
	private ArrayList<String> macAddress;

	/**
	 * Stores the given list by reference.
	 */
	public MacAddresses(ArrayList<String> macAddress)
	{
		this.macAddress = macAddress;
	}
	
	public MacAddresses() {
		
	}

	public ArrayList<String> getMacAddress() {
		return macAddress;
	}
	
	@Override
	public void registerAliases(XmlMapper mapper)
	{
		// mac-address serves as both the field alias and the class alias for MacAddresses.
		mapper.aliasField(this.getClass(), "macAddress", "mac-address");
		mapper.aliasClass("mac-address", MacAddresses.class);
	}
	
	public void setMacAddress(ArrayList<String> macAddress) {
		this.macAddress = macAddress;
	}
	
	
}
