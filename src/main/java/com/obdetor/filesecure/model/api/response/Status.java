/*
 * Holds a numeric code with a display message and an error message, the status block that
 * WebConnectApiResponse reads to decide success.
 */
package com.obdetor.filesecure.model.api.response;

import com.obdetor.filesecure.model.api.PojoXmlConvertable;

import mapper.XmlMapper;

public class Status implements PojoXmlConvertable {
	public Status() {
	}

	private int code;

	private String displayMessage;

	private String errorMessage;

	public int getCode() {
		return code;
	}

	public String getDisplayMessage() {
		return displayMessage;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	@Override
	public void registerAliases(XmlMapper mapper) {
		// Only the two message fields get hyphenated names; code keeps its field name.
		mapper.aliasField(this.getClass(), "errorMessage", "error-message");
		mapper.aliasField(this.getClass(), "displayMessage", "display-message");
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setDisplayMessage(String displayMessage) {
		this.displayMessage = displayMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
