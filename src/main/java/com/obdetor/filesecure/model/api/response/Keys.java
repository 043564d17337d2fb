/*
 * Holds a response's request data and turns it into the list of data encryption keys.
 * initDataEncKeys loads the caller's request key into the request data and reads the decrypted
 * bytes as UTF-16LE text. It then passes that text to a private parser, which reads each key entry
 * and RSA-decrypts the online ones. The parser keeps the first key whose SHA-1 matches its digest.
 * getDataEncKeys returns null until initDataEncKeys has run.
 */
package com.obdetor.filesecure.model.api.response;

import com.obdetor.filesecure.asc.AscDataBase;
import com.obdetor.filesecure.asc.AscRequestData;
import com.obdetor.filesecure.asc.AscRequestKey;
import com.obdetor.filesecure.crypt.CryptUtil;
import com.obdetor.filesecure.model.api.PojoXmlConvertable;

import crypto.Algorithm;

import crypto.PayloadType;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import errors.AppException;

import mapper.XmlMapper;
import mapper.XmlSerializerFactory;

import app.files.StringResources;

public class Keys implements PojoXmlConvertable
{
    private ArrayList<DataEncKey> dataEncKeys;
    private AscRequestData requestDataRT;

    public Keys() {
        // Created up front so registerAliases can delegate to it and the mapper has an object to
        // fill.
        this.requestDataRT = new AscRequestData();
    }

    /**
     * The decrypted text is a data-enc-keys list of key elements, so it is wrapped in a
     * DataEncKeys element before parsing.
     */
    private void initDataEncKeysInner(final String xml) {
        // A fresh mapper is used for this parse, separate from the one that read the response.
        final XmlMapper mapper = XmlSerializerFactory.create();
        new DataEncKeys().registerAliases(mapper);
        final DataEncKeys dataEncKeys = (DataEncKeys)mapper.deserialize("<DataEncKeys>" + xml + "</DataEncKeys>", DataEncKeys.class);
        for (int i = 0; i < dataEncKeys.getDataEncKeys().size(); ++i) {
            final DataEncKey dataEncKey = dataEncKeys.getDataEncKeys().get(i);
            final String key = dataEncKey.getKey();
            // Offline entries are skipped and never receive decrypted key bytes.
            if (dataEncKey.getOnline()) {
                final byte[] decrypt = CryptUtil.decrypt(StringResources.decode(key), PayloadType.ASC, Algorithm.RSA);
                // The decrypted bytes are kept only when their SHA-1 equals the decoded digest. On
                // a mismatch decKey stays null and the loop moves to the next entry.
                if (Arrays.equals(CryptUtil.sha1(decrypt), StringResources.decode(dataEncKey.getKeyDigest()))) {
                    dataEncKey.setDecKey(decrypt);
                    // Stops at the first verified key. For example, with three online entries
                    // where the second verifies, the third is never decrypted.
                    break;
                }
            }
        }
        // The whole list is kept, including entries with no decrypted bytes, so callers must check
        // getDecKey for null.
        this.dataEncKeys = dataEncKeys.getDataEncKeys();
    }

    public ArrayList<DataEncKey> getDataEncKeys() {
        return this.dataEncKeys;
    }

    public AscDataBase getRequestDataRT() {
        return this.requestDataRT;
    }

    public void initDataEncKeys(final AscRequestKey requestKey) throws AppException {
        final Map<String, Object> keyData = new HashMap<String, Object>();
        keyData.put("FS_REQUEST_KEY", requestKey);
        // The request data needs the request key loaded before its decrypted data can be read on
        // the next line.
        this.requestDataRT.loadRequestKey(keyData);
        final byte[] decryptedData = this.requestDataRT.getDecryptedData();
        String xml = "";
        try {
            // The decrypted payload is UTF-16LE text. Decoding it with any other charset would
            // give text the XML parser cannot read.
            xml = new String(decryptedData, "UTF-16LE");
        }
        catch (UnsupportedEncodingException ex) {
            // Every Java platform must support UTF-16LE, so this branch is not expected to run.
            ex.printStackTrace();
        }
        this.initDataEncKeysInner(xml);
    }

    @Override
    public void registerAliases(final XmlMapper mapper) {
        mapper.aliasField(this.getClass(), "requestDataRT", "request-data");
        this.requestDataRT.registerAliases(mapper);
    }

    public void setRequestDataRT(final AscRequestData dataRT) {
        this.requestDataRT = dataRT;
    }
}
