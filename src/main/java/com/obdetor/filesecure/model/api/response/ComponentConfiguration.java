/*
 * One component configuration: an id, a name and an array of parameter wrappers under the params
 * element. Aliases for nested types come from new instances, so registerAliases does not depend on
 * this object's fields.
 */
package com.obdetor.filesecure.model.api.response;

import com.obdetor.filesecure.model.api.PojoXmlConvertable;

import mapper.XmlMapper;

public class ComponentConfiguration implements PojoXmlConvertable
{
    private ComponentConfigParams[] componentConfigParams;
    private String id;
    private String name;

    public ComponentConfigParams[] getComponentConfigParams() {
        return this.componentConfigParams;
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    @Override
    public void registerAliases(final XmlMapper mapper) {
        mapper.aliasField(this.getClass(), "id", "id");
        mapper.aliasField(this.getClass(), "name", "name");
        mapper.aliasField(this.getClass(), "componentConfigParams", "params");
        // Each param element is mapped to ComponentConfigParams, so the array holds one wrapper
        // per param element.
        mapper.aliasClass("param", ComponentConfigParams.class);
        new ComponentConfigParams().registerAliases(mapper);
    }

    public void setComponentConfigParams(final ComponentConfigParams[] componentConfigParams) {
        this.componentConfigParams = componentConfigParams;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public void setName(final String name) {
        this.name = name;
    }
}
