package com.obdetor.filesecure.asc;

import java.util.Map;

import mapper.XmlMapper;

/**
 * The Class AscPublicKey represents the ASC public key.
 */
public class AscPublicKey extends AscSymmetricKeyBase {

	/**
	 * Both overrides only delegate to the base class.
	 */
	@Override
	public void registerAliases(XmlMapper asc) {
		super.registerAliases(asc);
	}

	@Override
	public void loadFromMap(Map<String, Object> map) {
		super.loadFromMap(map);
	}
}
