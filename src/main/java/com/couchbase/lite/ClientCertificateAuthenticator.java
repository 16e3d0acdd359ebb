/*
 * Turns a TLS identity into replication options: authenticate builds a key manager from it,
 * registers that with the web socket layer, and records the returned key with a "Client Cert" type
 * under "auth"; getKeyManager stays null until then.
 */
package com.couchbase.lite;

import com.couchbase.lite.internal.BaseAuthenticator;
import com.couchbase.lite.internal.replicator.AbstractCBLWebSocket;
import com.couchbase.lite.internal.replicator.CBLKeyManager;

import java.util.HashMap;
import java.util.Map;

public final class ClientCertificateAuthenticator extends BaseAuthenticator implements Authenticator {

    private final TLSIdentity identity;
    private CBLKeyManager keyManager;

    public ClientCertificateAuthenticator(TLSIdentity identity) {
        this.identity = identity;
    }

    public TLSIdentity getIdentity() { return identity; }

    CBLKeyManager getKeyManager() { return keyManager; }

    // implementation of the abstract methods
    @Override
    protected void authenticate(Map<String, Object> options) {
        // Each call replaces the previous key manager.
        keyManager = new CBLKeyManager(identity);

        //noinspection unchecked
        Map<String, Object> auth = (Map<String, Object>) options.get("auth");
        // An existing "auth" map is reused, so entries already in it are kept.
        if (auth == null) {
            auth = new HashMap<>();
            options.put("auth", auth);
        }

        auth.put("type", "Client Cert");
        // The web socket layer looks the key manager up again by this returned key.
        auth.put("clientCertKey", AbstractCBLWebSocket.addKeyManager(keyManager));
    }

}
