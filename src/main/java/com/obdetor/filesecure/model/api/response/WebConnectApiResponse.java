/*
 * Base for replies wrapped in fs-android-response, judged by a Status block rather than a
 * RequestStatus.
 */
package com.obdetor.filesecure.model.api.response;

import com.obdetor.filesecure.model.api.PojoXmlConvertable;

import app.filemodel.ObdetorResponse;

import mapper.XmlMapper;

public class WebConnectApiResponse extends ObdetorResponse implements PojoXmlConvertable {
	/**
	 * Starts non-null so registerAliases can reach the Status aliases before any XML is read.
	 */
	private Status status = new Status();

	public Status getStatus() {
		return status;
	}

	public boolean isError() {
		// Fails when status is missing or its code is negative; 0 and positive codes count as
		// success.
		return (this.status == null) || (this.status.getCode() < 0);
	}

	@Override
	public void registerAliases(XmlMapper mapper) {
		mapper.aliasClass("fs-android-response", this.getClass());
		status.registerAliases(mapper);
	}

	public void setStatus(Status status) {
		this.status = status;
	}
}
