/*
 * Holds one name/value pair read from XML. It has no constructor taking values and no setters, so
 * both getters return null until XmlMapper has filled the fields from a param element.
 */
package com.obdetor.filesecure.model.api.response;

import com.obdetor.filesecure.model.api.PojoXmlConvertable;

import mapper.XmlMapper;

/**
 * One named setting of a component configuration: param with name and value.
 */
public class ComponentConfigParam implements PojoXmlConvertable
{
    private String name;
    private String value;

    public String getName() {
        return this.name;
    }

    public String getValue() {
        return this.value;
    }

    /**
     * The elements carry the field names, so nothing is renamed.
     */
    @Override
    public void registerAliases(final XmlMapper mapper) {
    }
}
