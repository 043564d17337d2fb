/*
 * Encryption parameters carried in a response: algorithm, key and block lengths, a key list and a
 * keys string. Both constructors leave every field at its default, so populate has no effect; the
 * fields are filled only by the mapper or the setters. registerAliases maps the hyphenated names
 * and registers DataEncKey's aliases through a fresh instance, so it needs no prior state.
 */
package com.obdetor.filesecure.model.api.response;

import com.obdetor.filesecure.model.api.PojoXmlConvertable;

import java.util.ArrayList;

import mapper.XmlMapper;

public class EncryptionDetailsX implements PojoXmlConvertable
{
    private long algo;
    private long blockLength;
    private ArrayList<DataEncKey> dataEncKeys;
    private long keyLength;
    private String keys;

    public EncryptionDetailsX() {
    }

    public EncryptionDetailsX(final boolean populate) {
    }

    public long getAlgo() {
        return this.algo;
    }

    public long getBlockLength() {
        return this.blockLength;
    }

    public ArrayList<DataEncKey> getDataEncKeys() {
        return this.dataEncKeys;
    }

    public long getKeyLength() {
        return this.keyLength;
    }

    public String getKeys() {
        return this.keys;
    }

    @Override
    public void registerAliases(final XmlMapper mapper) {
        mapper.aliasField(this.getClass(), "keyLength", "key-length");
        mapper.aliasField(this.getClass(), "blockLength", "block-length");
        mapper.aliasField(this.getClass(), "dataEncKeys", "data-enc-keys");
        // Only DataEncKey's own aliases are registered. Unlike DataEncKeys, no class alias is set
        // here for the data-enc-key item element.
        new DataEncKey().registerAliases(mapper);
    }

    public void setAlgo(final long algo) {
        this.algo = algo;
    }

    public void setBlockLength(final long blockLength) {
        this.blockLength = blockLength;
    }

    public void setDataEncKeys(final ArrayList<DataEncKey> dataEncKeys) {
        this.dataEncKeys = dataEncKeys;
    }

    public void setKeyLength(final long keyLength) {
        this.keyLength = keyLength;
    }

    public void setKeys(final String keys) {
        this.keys = keys;
    }
}
