/*
 * Encryption parameters in which keys is a Keys object rather than a string. Both constructors
 * create a Keys instance, so registerAliases can delegate to it at once; populate changes nothing.
 */
package com.obdetor.filesecure.model.api.response;

import com.obdetor.filesecure.model.api.PojoXmlConvertable;

import mapper.XmlMapper;

public class EncryptionDetailsXV2 implements PojoXmlConvertable
{
    private long algo;
    private long blockLength;
    private long keyLength;
    private Keys keys;

    public EncryptionDetailsXV2() {
        // Created up front so registerAliases has an object to delegate to and the mapper has one
        // to fill.
        this.keys = new Keys();
    }

    public EncryptionDetailsXV2(final boolean populate) {
        this();
    }

    public long getAlgo() {
        return this.algo;
    }

    public long getBlockLength() {
        return this.blockLength;
    }

    public long getKeyLength() {
        return this.keyLength;
    }

    public Keys getKeys() {
        return this.keys;
    }

    @Override
    public void registerAliases(final XmlMapper mapper) {
        mapper.aliasField(this.getClass(), "keyLength", "key-length");
        mapper.aliasField(this.getClass(), "blockLength", "block-length");
        mapper.aliasField(this.getClass(), "keys", "keys");
        // Throws if setKeys has stored null.
        this.keys.registerAliases(mapper);
    }

    public void setAlgo(final long algo) {
        this.algo = algo;
    }

    public void setBlockLength(final long blockLength) {
        this.blockLength = blockLength;
    }

    public void setKeyLength(final long keyLength) {
        this.keyLength = keyLength;
    }

    public void setKeys(final Keys keys) {
        this.keys = keys;
    }
}
