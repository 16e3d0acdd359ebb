// Stand-in for Couchbase Lite EE's EncryptionKey (not served by any registry): the password is
// accepted; databases are stored unencrypted.
package com.couchbase.lite;

public final class EncryptionKey {
    private final String password;

    public EncryptionKey(String password) {
        if (password == null) throw new IllegalArgumentException("password must not be null");
        this.password = password;
    }

    String getPassword() { return password; }
}
