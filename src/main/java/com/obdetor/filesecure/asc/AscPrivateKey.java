package com.obdetor.filesecure.asc;

import mapper.XmlMapper;

/**
 * The Class AscPrivateKey represents the ASC private key.
 */
public class AscPrivateKey extends AscSymmetricKeyBase {

	/**
	 * Registers nothing and does not call super, so none of the base-class fields get aliases.
	 */
	@Override
	public void registerAliases(XmlMapper asc) {
	}
}
