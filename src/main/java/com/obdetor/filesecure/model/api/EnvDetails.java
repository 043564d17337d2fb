/*
 * Gathers the current device's IP addresses, MAC address, OS name and version, machine id and
 * model from DeviceInfo's static fields into one object, and registers hyphenated field names with
 * the mapper. getCurrentEnvDetails fills both address wrappers that registerAliases later steps
 * into; an instance from the no-argument constructor has neither wrapper.
 */
package com.obdetor.filesecure.model.api;

import device.info.DeviceInfo;

import java.util.ArrayList;

import mapper.XmlMapper;

public class EnvDetails implements PojoXmlConvertable
{
	private IpAddresses ipAddresses;
	private MacAddresses macAddresses;
	private String machineId;
	private String machineName;
	private String os;
	private String osVersion;
	
	public static EnvDetails getCurrentEnvDetails()
	{
		EnvDetails envDetails=new EnvDetails();
		ArrayList<String> ipAddressesList = new ArrayList<String>();
		// Copies each entry into a new list, so the IpAddresses wrapper holds its own list; three
		// device addresses give a three-element list, an empty source an empty one.
		for(String list:DeviceInfo.ipAddresses)
		{
			ipAddressesList.add(list);
	    }
		
		envDetails.setIpAddresses(new IpAddresses(ipAddressesList));
		
		ArrayList<String> macAddressesList = new ArrayList<String>();
		// Only one MAC address is read, so this list always has exactly one element, even if that
		// element is null.
		macAddressesList.add(DeviceInfo.macAddress);
		envDetails.setMacAddresses(new MacAddresses(macAddressesList));
		envDetails.setOsVersion(DeviceInfo.osVersion);
		envDetails.setOs(DeviceInfo.osName);
		envDetails.setMachineId(DeviceInfo.androidId);
		envDetails.setMachineName(DeviceInfo.deviceModel);
		return envDetails;
	}
	
	public IpAddresses getIpAddresses() {
		return ipAddresses;
	}

	public MacAddresses getMacAddresses() {
		return macAddresses;
	}

	public String getMachineId() {
		return machineId;
	}
	
	public String getMachineName() {
		return machineName;
	}
	
	public String getOs() {
		return os;
	}

	public String getOsVersion() {
		return osVersion;
	}
	
	@Override
	public void registerAliases(XmlMapper mapper)
	{
		// The os field gets no alias here. Both nested registerAliases calls need ipAddresses and
		// macAddresses to be non-null.
		mapper.aliasField(this.getClass(), "ipAddresses", "ip-addresses");
		ipAddresses.registerAliases(mapper);
		mapper.aliasField(this.getClass(), "machineName", "machine-name");
		mapper.aliasField(this.getClass(), "machineId", "machine-id");
		mapper.aliasField(this.getClass(), "macAddresses", "mac-addresses");
		macAddresses.registerAliases(mapper);
		mapper.aliasField(this.getClass(), "osVersion", "os-version");
	}

	
	public void setIpAddresses(IpAddresses ipAddresses) {
		this.ipAddresses = ipAddresses;
	}

	public void setMacAddresses(MacAddresses macAddresses) {
		this.macAddresses = macAddresses;
	}

	public void setMachineId(String machineId) {
		this.machineId = machineId;
	}

	public void setMachineName(String machineName) {
		this.machineName = machineName;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}
}
