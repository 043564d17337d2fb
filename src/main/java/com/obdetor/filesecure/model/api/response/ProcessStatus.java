/*
 * Carries a numeric process state with a description and a value; State lists the codes IDLE 1,
 * PROCESSING 2, COMPLETE 3 and ERROR 4.
 */
package com.obdetor.filesecure.model.api.response;

import com.obdetor.filesecure.model.api.PojoXmlConvertable;

import mapper.XmlMapper;

public class ProcessStatus implements PojoXmlConvertable {
	public static final class State {
		public static final int COMPLETE = 3;
		public static final int ERROR = 4;
		public static final int IDLE = 1;
		public static final int PROCESSING = 2;
	}

	private int code;

	private String description;

	private String value;

	public int getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}

	public String getValue() {
		return value;
	}

	@Override
	public void registerAliases(XmlMapper mapper) {
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
