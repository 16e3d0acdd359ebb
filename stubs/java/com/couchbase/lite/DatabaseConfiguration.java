// Stand-in for Couchbase Lite's DatabaseConfiguration (not served by any registry): where a
// database lives and its (unused) encryption key.
package com.couchbase.lite;

public class DatabaseConfiguration {
    private String directory;
    private EncryptionKey encryptionKey;

    public DatabaseConfiguration() { }

    DatabaseConfiguration(DatabaseConfiguration other) {
        this.directory = other.directory;
        this.encryptionKey = other.encryptionKey;
    }

    /** The directory set, or the default one (the app's files dir once CouchbaseLite.init ran). */
    public String getDirectory() {
        return directory != null ? directory : CouchbaseLite.getDefaultDirectory();
    }

    public void setDirectory(String directory) { this.directory = directory; }

    public EncryptionKey getEncryptionKey() { return encryptionKey; }

    public void setEncryptionKey(EncryptionKey encryptionKey) { this.encryptionKey = encryptionKey; }
}
