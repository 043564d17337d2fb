/*
 * Top of the component configuration tree, holding the schema version, the last update time and
 * the list of configurations. registerAliases works down the tree, each level registering the next
 * through a fresh instance. One call on this class therefore prepares a mapper for the whole
 * document without any populated objects.
 */
package com.obdetor.filesecure.model.api.response;

import com.obdetor.filesecure.model.api.PojoXmlConvertable;

import mapper.XmlMapper;

public class ComponentConfigurations implements PojoXmlConvertable
{
    private ComponentConfiguration[] componentConfigurations;
    private String lastUpdateTime;
    private int schemaVersion;

    public ComponentConfiguration[] getComponentConfigurations() {
        return this.componentConfigurations;
    }

    public String getLastUpdateTime() {
        return this.lastUpdateTime;
    }

    public int getSchemaVersion() {
        return this.schemaVersion;
    }

    @Override
    public void registerAliases(final XmlMapper mapper) {
        mapper.aliasField(this.getClass(), "schemaVersion", "schema-version");
        mapper.aliasField(this.getClass(), "lastUpdateTime", "last-update-time");
        // The array field and each of its items share the component-configuration name.
        mapper.aliasField(this.getClass(), "componentConfigurations", "component-configuration");
        mapper.aliasClass("component-configuration", ComponentConfiguration.class);
        // A fresh instance is used because componentConfigurations may still be null when aliases
        // are registered.
        new ComponentConfiguration().registerAliases(mapper);
    }

    public void setComponentConfigurations(final ComponentConfiguration[] componentConfigurations) {
        this.componentConfigurations = componentConfigurations;
    }

    public void setLastUpdateTime(final String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public void setSchemaVersion(final int schemaVersion) {
        this.schemaVersion = schemaVersion;
    }
}
