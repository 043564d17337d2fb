package com.obdetor.filesecure.model;

import com.obdetor.filesecure.model.api.PojoXmlConvertable;

import java.util.Date;

import mapper.XmlMapper;

/**
 * This class would hold information about a secure document: when and how many times it has been opened in another application
 */
public class OpenInDocumentMetadata implements PojoXmlConvertable {

	private int openInCount;
	private long openInTime;

	/**
	 * A new record has count 0 and the current time in epoch milliseconds.
	 */
	public OpenInDocumentMetadata() {
		this.openInCount = 0;
		this.openInTime = new Date().getTime();
	}

	/**
	 * Restores stored values as given, with no range checks on count or time.
	 */
	public OpenInDocumentMetadata(int openInCount, long openInTime) {

		this.openInCount = openInCount;
		this.openInTime = openInTime;
	}

	public int getOpenInCount() {

		return openInCount;
	}

	public long getOpenInTime() {

		return openInTime;
	}

	@Override
	public void registerAliases(XmlMapper mapper) {
	}

	public void setOpenInCount(int openInCount) {

		this.openInCount = openInCount;
	}

	public void setOpenInTime(long openInTime) {

		this.openInTime = openInTime;
	}

}
