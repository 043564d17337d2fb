/*
 * Holds the list of DataEncKey entries read from a data-enc-keys element, with each data-enc-key
 * item mapped to DataEncKey.
 */
package com.obdetor.filesecure.model.api.response;

import com.obdetor.filesecure.model.api.PojoXmlConvertable;

import java.util.ArrayList;

import mapper.XmlMapper;

/**
 * Root wrapper that lets Keys parse the decrypted data-enc-keys list as one document.
 */
public class DataEncKeys implements PojoXmlConvertable
{
    /**
     * Stays null until deserialization or setDataEncKeys fills it.
     */
    ArrayList<DataEncKey> dataEncKeys;

    public ArrayList<DataEncKey> getDataEncKeys() {
        return this.dataEncKeys;
    }

    @Override
    public void registerAliases(final XmlMapper mapper) {
        mapper.aliasField(this.getClass(), "dataEncKeys", "data-enc-keys");
        mapper.aliasClass("data-enc-key", DataEncKey.class);
        new DataEncKey().registerAliases(mapper);
    }

    public void setDataEncKeys(final ArrayList<DataEncKey> dataEncKeys) {
        this.dataEncKeys = dataEncKeys;
    }
}
