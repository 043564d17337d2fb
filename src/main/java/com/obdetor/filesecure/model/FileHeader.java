/*
 * Plain holder for a file header: policy server id, file id, size, two validity flags and URLs,
 * mapped to a "header" XML element with short field names; urls gets no alias here.
 * getPolicyServerDisplayName derives a display name from the server id.
 */
package com.obdetor.filesecure.model;

import com.obdetor.filesecure.model.api.PojoXmlConvertable;
import com.obdetor.filesecure.model.api.URLs;

import mapper.XmlMapper;

public class FileHeader implements PojoXmlConvertable {

	private String serverId;
	private String fileId;
	private long fileSize;
	private long fileValidityFlag;
	private long contentValidityFlag;

	private URLs urls;

	public long getContentValidityFlag() {

		return contentValidityFlag;
	}

	public String getFileId() {

		return fileId;
	}

	public long getFileSize() {

		return fileSize;
	}

	public long getFileValidityFlag() {

		return fileValidityFlag;
	}

	public String getPolicyServerDisplayName() {

		// Needs a non-null serverId. A '(' at index 0, or none at all, yields "UNKNOWN"; otherwise
		// the name stops one character before the '(', dropping it as well, so "Main Server (abc)"
		// has '(' at 12 and gives substring(0, 11) = "Main Server".
		if (serverId.indexOf('(') > 0) {

			return serverId.substring(0, serverId.indexOf('(') - 1);
		} else {
			return "UNKNOWN";
		}
	}

	public String getServerId() {

		return serverId;
	}

	public URLs getUrls() {

		return urls;
	}

	@Override
	public void registerAliases(XmlMapper mapper) {

		mapper.aliasClass("header", this.getClass());
		mapper.aliasField(this.getClass(), "serverId", "ps-id");
		mapper.aliasField(this.getClass(), "fileId", "file-id");
		mapper.aliasField(this.getClass(), "fileSize", "file-size");
		mapper.aliasField(this.getClass(), "fileValidityFlag", "fv");
		mapper.aliasField(this.getClass(), "contentValidityFlag", "cvc");
	}

	public void setContentValidityFlag(long contentValidityFlag) {

		this.contentValidityFlag = contentValidityFlag;
	}

	public void setFileId(String fileId) {

		this.fileId = fileId;
	}

	public void setFileSize(long fileSize) {

		this.fileSize = fileSize;
	}

	public void setFileValidityFlag(long fileValidityFlag) {

		this.fileValidityFlag = fileValidityFlag;
	}

	public void setServerId(String serverId) {

		this.serverId = serverId;
	}

	public void setUrls(URLs urls) {

		this.urls = urls;
	}

}
