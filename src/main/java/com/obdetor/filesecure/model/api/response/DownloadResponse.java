/*
 * Web connect API reply that adds only the download path. registerAliases is not overridden, so
 * only the parent's aliases apply.
 */
package com.obdetor.filesecure.model.api.response;

public class DownloadResponse extends WebConnectApiResponse {

	String downloadPath;

	public String getDownloadPath() {
		return this.downloadPath;
	}

	public void setDownloadPath(final String downloadPath) {
		this.downloadPath = downloadPath;
	}
}
