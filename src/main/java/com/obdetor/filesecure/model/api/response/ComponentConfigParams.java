/*
 * Wraps one ComponentConfigParam under the param element. registerAliases registers the inner
 * type's aliases through a throwaway instance, so it works whether or not the field is set.
 */
package com.obdetor.filesecure.model.api.response;

import com.obdetor.filesecure.model.api.PojoXmlConvertable;

import mapper.XmlMapper;

public class ComponentConfigParams implements PojoXmlConvertable
{
    ComponentConfigParam componentConfigParam;

    public ComponentConfigParam getComponentConfigParam() {
        return this.componentConfigParam;
    }

    @Override
    public void registerAliases(final XmlMapper mapper) {
        mapper.aliasField(this.getClass(), "componentConfigParam", "param");
        new ComponentConfigParam().registerAliases(mapper);
    }

    public void setComponentConfigParam(final ComponentConfigParam componentConfigParam) {
        this.componentConfigParam = componentConfigParam;
    }
}
