/*
 * Extends ASCResponse with one EncryptionDetailsXV2 block mapped to the encryption-details-x
 * element.
 */
package com.obdetor.filesecure.model.api.response;

import mapper.XmlMapper;

public class UnprotectFileASCResponse extends ASCResponse {
	EncryptionDetailsXV2 encryptionDetailsX;

	public UnprotectFileASCResponse() {
		super();
	}
	
	public UnprotectFileASCResponse(boolean bDummy) {
		super(true);
		// Passes the flag on to build the nested details object, so registerAliases can reach it.
		encryptionDetailsX = new EncryptionDetailsXV2(bDummy);
	}
	
	public EncryptionDetailsXV2 getEncryptionDetailsX() {
		return encryptionDetailsX;
	}

	@Override
	public void registerAliases(XmlMapper mapper) {
		
		super.registerAliases(mapper);
		mapper.aliasField(this.getClass(), "encryptionDetailsX",
				"encryption-details-x"); 
		// Requires encryptionDetailsX to be set, as the boolean constructor does.
		encryptionDetailsX.registerAliases(mapper);
		
	}

	public void setEncryptionDetailsX(EncryptionDetailsXV2 encryptionDetailsX) {
		this.encryptionDetailsX = encryptionDetailsX;
	}
	
	

}
