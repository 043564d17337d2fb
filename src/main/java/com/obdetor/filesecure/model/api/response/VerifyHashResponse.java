/*
 * Reports whether a file matched a hash check, read from the file-found element.
 */
package com.obdetor.filesecure.model.api.response;

import mapper.XmlMapper;

public class VerifyHashResponse extends WebConnectApiResponse {
	/**
	 * Value of fileFound that means a match; the field is a long, so it is compared against this
	 * int constant.
	 */
	public static final int FILE_FOUND = 1;
	
	private long fileFound;

	public long getFileFound() {
		return fileFound;
	}

	@Override
	public void registerAliases(XmlMapper mapper) {
		super.registerAliases(mapper);
		mapper.aliasField(this.getClass(), "fileFound",
				"file-found");
	}
	
	public void setFileFound(long fileFound) {
		this.fileFound = fileFound;
	}

}
