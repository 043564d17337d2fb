/*
 * Base for request-style replies. It stores the request type, the request id and a RequestStatus,
 * and it judges failure from that status. It also registers the shared XML aliases, which
 * subclasses extend by calling super first.
 */
package com.obdetor.filesecure.model.api.response;

import com.obdetor.filesecure.model.api.PojoXmlConvertable;
import com.obdetor.filesecure.model.api.RequestStatus;

import app.filemodel.ObdetorResponse;

import mapper.XmlMapper;

public abstract class Response extends ObdetorResponse implements PojoXmlConvertable {

	private long requestType;
	
	private String requestId;
	
	private RequestStatus requestStatus;

	public Response(long lRequestType, String strRequestId, RequestStatus requestStatus) {
		super();
		this.requestType = lRequestType;
		this.requestId = strRequestId;
		this.requestStatus = requestStatus;
	}

	
	/**
	 * The flag is ignored; a RequestStatus is pre-built so registerAliases can descend into it.
	 */
	public Response(boolean bDummy){
		requestStatus = new RequestStatus(true);
	}
	
	public Response() {
	}	
	
	
	public String getRequestId() {
		return requestId;
	}
	
	public RequestStatus getRequestStatus() {
		return requestStatus;
	}
	
	public long getRequestType() {
		return requestType;
	}
	
	/**
	 * A reply without a status counts as an error; otherwise only a return value of exactly 1 is
	 * success, so 0, 2 or -1 all give true.
	 */
	public boolean isError() {
		return (this.requestStatus == null) || (this.requestStatus.getReturnValue() != 1);
	}

	@Override
	public void registerAliases(XmlMapper mapper) {
		// Uses the runtime class, so each subclass is bound to the root element response under its
		// own type.
		mapper.aliasClass("response", this.getClass());
		mapper.aliasField(this.getClass(), "requestType", "request-type");
		mapper.aliasField(this.getClass(), "requestId", "request-id");
		mapper.aliasField(this.getClass(), "requestStatus", "request-status");
		// Needs requestStatus to be non-null, as the boolean constructor ensures.
		requestStatus.registerAliases(mapper);
	}
	
	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public void setRequestStatus(RequestStatus requestStatus) {
		this.requestStatus = requestStatus;
	}

	public void setRequestType(long requestType) {
		this.requestType = requestType;
	}

}
