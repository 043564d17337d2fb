package com.obdetor.filesecure.model.api.response;

import mapper.XmlMapper;

/**
 * Status reply; processStatus is built up front, but a parsed reply without a process-status element
 * leaves it null.
 */
public class CheckStatusResponse extends WebConnectApiResponse {

	/**
	 * Stays 0 until set.
	 */
	private int pageCount;
	private ProcessStatus processStatus;

	public CheckStatusResponse() {
		this.processStatus = new ProcessStatus();
	}

	public int getPageCount() {
		return this.pageCount;
	}

	public ProcessStatus getProcessStatus() {
		return this.processStatus;
	}

	@Override
	public void registerAliases(final XmlMapper mapper) {
		super.registerAliases(mapper);
		mapper.aliasField(this.getClass(), "processStatus", "process-status");
		mapper.aliasField(this.getClass(), "pageCount", "page-count");
	}

	public void setPageCount(final int pageCount) {
		this.pageCount = pageCount;
	}

	public void setProcessStatus(final ProcessStatus processStatus) {
		this.processStatus = processStatus;
	}
}
