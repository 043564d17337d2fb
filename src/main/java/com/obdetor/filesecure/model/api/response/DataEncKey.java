/*
 * One data encryption key entry: the encoded key, its digest and an online flag, plus the
 * decrypted key bytes that Keys fills in once the digest matches.
 */
package com.obdetor.filesecure.model.api.response;

import com.obdetor.filesecure.model.api.PojoXmlConvertable;

import mapper.XmlMapper;

public class DataEncKey implements PojoXmlConvertable
{
    /**
     * Not aliased and marked transient. Keys sets it only for the entry whose decrypted bytes
     * match the digest, and it stays null for every other entry.
     */
    private transient byte[] decKey;
    private String key;
    private String keyDigest;
    private boolean online;

    public byte[] getDecKey() {
        return this.decKey;
    }

    public String getKey() {
        return this.key;
    }

    public String getKeyDigest() {
        return this.keyDigest;
    }

    public boolean getOnline() {
        return this.online;
    }

    @Override
    public void registerAliases(final XmlMapper mapper) {
        // Only keyDigest is given an alias; key and online keep their field names as element
        // names.
        mapper.aliasField(this.getClass(), "keyDigest", "key-digest");
    }

    public void setDecKey(final byte[] decKey) {
        this.decKey = decKey;
    }

    public void setKey(final String key) {
        this.key = key;
    }

    public void setKeyDigest(final String keyDigest) {
        this.keyDigest = keyDigest;
    }

    public void setOnline(final boolean online) {
        this.online = online;
    }
}
