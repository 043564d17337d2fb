package com.obdetor.filesecure.model.api;

import mapper.XmlMapper;

/**
 * Interface to implement aliases mapping.
 *
 * 
 */
public interface PojoXmlConvertable
{
	/**
	 * Register aliases.
	 * 
	 * @param mapper
	 *        Mapper on which the aliases are registered.
	 */
	public void registerAliases(XmlMapper mapper);
}
