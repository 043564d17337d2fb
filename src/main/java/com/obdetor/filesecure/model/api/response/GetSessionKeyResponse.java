/*
 * Session key reply holding the server key and the session key. The populate constructor builds
 * both: the server key loads its key pair from a map holding new client public data, and the
 * session key is initialized from a map holding new server private data. registerAliases delegates
 * to both, so it needs that constructor or both setters first.
 */
package com.obdetor.filesecure.model.api.response;

import com.obdetor.filesecure.asc.AscClientPubData;
import com.obdetor.filesecure.asc.AscServerPriData;
import com.obdetor.filesecure.asc.AscServerKey;
import com.obdetor.filesecure.asc.SessionKey;

import java.util.HashMap;
import java.util.Map;

import mapper.XmlMapper;

public class GetSessionKeyResponse extends Response {
    AscServerKey serverKey;
    SessionKey sessionKey;

    public GetSessionKeyResponse(final boolean populate) {
        super(true);
        this.serverKey = new AscServerKey();
        // Each object is created before its data map is applied. The server key setup and the
        // session key setup do not depend on each other.
        final Map<String, Object> serverKeyData = new HashMap<String, Object>();
        serverKeyData.put("FS_CLIENT_PUB_DATA", new AscClientPubData());
        this.serverKey.loadKeyPair(serverKeyData);
        this.sessionKey = new SessionKey();
        final Map<String, Object> sessionKeyData = new HashMap<String, Object>();
        sessionKeyData.put("FS_CLIENT_PUB_SERVER_PRI_DATA", new AscServerPriData());
        this.sessionKey.initialize(sessionKeyData);
    }

    public GetSessionKeyResponse() {
        // Both keys stay null here, so registerAliases on such an instance throws until both
        // setters have run.
        super();
    }

    public AscServerKey getServerKey() {
        return this.serverKey;
    }

    public SessionKey getSessionKey() {
        return this.sessionKey;
    }

    @Override
    public void registerAliases(final XmlMapper mapper) {
        super.registerAliases(mapper);
        mapper.aliasField(this.getClass(), "serverKey", "server-key");
        this.serverKey.registerAliases(mapper);
        mapper.aliasField(this.getClass(), "sessionKey", "session-key");
        this.sessionKey.registerAliases(mapper);
    }

    public void setServerKey(final AscServerKey serverKey) {
        this.serverKey = serverKey;
    }

    public void setSessionKey(final SessionKey sessionKey) {
        this.sessionKey = sessionKey;
    }

}
