/*
 * Carries no fields of its own; the reply is read entirely through the Response base class and its
 * aliases.
 */
package com.obdetor.filesecure.model.api.response;

public class TerminateSessionResponse extends Response {	
	public TerminateSessionResponse(boolean bDummy){
		super(bDummy);
	}
	
	public TerminateSessionResponse() {		
		super();
	}

}
