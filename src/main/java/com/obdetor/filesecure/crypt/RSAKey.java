/*
 * Holds an RSA public key's modulus and exponent as hexadecimal strings, mapped to an RSAKeyValue
 * element with Modulus and Exponent children, and parses them into BigInteger on request.
 */
package com.obdetor.filesecure.crypt;

import com.obdetor.filesecure.model.api.PojoXmlConvertable;

import java.math.BigInteger;

import mapper.XmlMapper;

public class RSAKey implements PojoXmlConvertable {

	private static final String XML_TAG_RSA_KEY = "RSAKeyValue";
	private static final String XML_TAG_MODULUS = "Modulus";
	private static final String XML_TAG_EXPONENT = "Exponent";

	private String modulus = null;
	private String exponent = null;

	public String getExponent() {

		return exponent;
	}

	public BigInteger getExponentInBigInt() {

		// Parsed in base 16, so "10001" gives 65537; a null or non-hex string throws
		// NullPointerException or NumberFormatException on each call.
		return new BigInteger(exponent, 16);
	}

	public String getModulus() {

		return modulus;
	}

	public BigInteger getModulusInBigInt() {

		return new BigInteger(modulus, 16);
	}

	@Override
	public void registerAliases(XmlMapper mapper) {

		mapper.aliasClass(XML_TAG_RSA_KEY, this.getClass());
		mapper.aliasField(this.getClass(), "exponent", XML_TAG_EXPONENT);
		mapper.aliasField(this.getClass(), "modulus", XML_TAG_MODULUS);
	}

	public void setExponent(String exponent) {

		this.exponent = exponent;
	}

	public void setModulus(String modulus) {

		this.modulus = modulus;
	}

}
