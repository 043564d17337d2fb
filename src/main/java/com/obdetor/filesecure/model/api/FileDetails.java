/*
 * Holds a file's id, location and name as strings and registers file-id, file-location and
 * file-name for them with the mapper. No constructor is declared, so all three fields start null
 * until the setters run; registerAliases reads no field values, so it works on such an instance.
 */
package com.obdetor.filesecure.model.api;

import mapper.XmlMapper;

/**
 * Object to Store file details. 
 * 
 */
public class FileDetails implements PojoXmlConvertable
{
	/**
	 * File id
	 */
	private String fileId;
	
	/**
	 * Location of the file
	 */
	private String fileLocation;
	
	/**
	 * Name of the file.
	 */
	private String fileName;
	
	public String getFileId() {
		return fileId;
	}

	public String getFileLocation() {
		return fileLocation;
	}

	public String getFileName() {
		return fileName;
	}
	
	@Override
	public void registerAliases(XmlMapper mapper)
	{
		mapper.aliasField(this.getClass(), "fileId", "file-id");
		mapper.aliasField(this.getClass(), "fileLocation", "file-location");
		mapper.aliasField(this.getClass(), "fileName", "file-name");
	}
	
	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public void setFileLocation(String fileLocation) {
		this.fileLocation = fileLocation;
	}
	
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}	
}
