// Stand-in for Couchbase Lite EE's DatabaseEndpoint (not served by any registry): another local
// database as the replication target.
package com.couchbase.lite;

public final class DatabaseEndpoint implements Endpoint {
    private final Database database;

    public DatabaseEndpoint(Database database) {
        if (database == null) throw new IllegalArgumentException("database must not be null");
        this.database = database;
    }

    public Database getDatabase() { return database; }

    @Override
    public String toString() { return "DatabaseEndpoint{" + database + "}"; }
}
