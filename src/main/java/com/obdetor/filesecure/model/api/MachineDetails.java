package com.obdetor.filesecure.model.api;

import device.info.DeviceInfo;

import java.util.ArrayList;

import mapper.XmlMapper;

/**
 * Model for storing machine details.
 * 
 * 
 */
public class MachineDetails implements PojoXmlConvertable
{
	/**
	 * Mac addresses details.
	 */
	private MacAddresses macAddresses;

	public MachineDetails(MacAddresses macAddresses)
	{
		this.macAddresses = macAddresses;
	}
	/**
	 * Leaves macAddresses null, so registerAliases would throw on this instance.
	 */
	public MachineDetails() {
		
	}
	
	/**
	 * Create new machine details object of current machine.
	 * 
	 * @return machine details holding the current mac address.
	 */
	public static MachineDetails getCurrentMachineDetails()
	{
		ArrayList<String> macAddressesList = new ArrayList<String>();
		macAddressesList.add(DeviceInfo.macAddress);
		
		MacAddresses macAddresses=new MacAddresses(macAddressesList);
		return new MachineDetails(macAddresses);
	}
	
	public MacAddresses getMacAddresses() {
		return macAddresses;
	}
	
	/**
	 * Needs macAddresses to be non-null before it can call into it.
	 */
	@Override
	public void registerAliases(XmlMapper mapper)
	{
		mapper.aliasField(this.getClass(), "macAddresses", "mac-addresses");
		macAddresses.registerAliases(mapper);
	}
	
	
	public void setMacAddresses(MacAddresses macAddresses) {
		this.macAddresses = macAddresses;
	}
	
}
