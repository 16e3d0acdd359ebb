// Stand-in for Couchbase Lite's DataSource (not served by any registry): the database a query reads.
package com.couchbase.lite;

public class DataSource {
    final Database database;

    DataSource(Database database) {
        if (database == null) throw new IllegalArgumentException("database must not be null");
        this.database = database;
    }

    public static DataSource database(Database database) {
        return new DataSource(database);
    }

    @Override
    public String toString() { return "`" + database.getName() + "`"; }
}
