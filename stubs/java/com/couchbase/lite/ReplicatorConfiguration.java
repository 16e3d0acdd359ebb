// Stand-in for Couchbase Lite's ReplicatorConfiguration (not served by any registry): replicates
// the given local database with a URLEndpoint (Sync Gateway) or a DatabaseEndpoint (another local
// database).
package com.couchbase.lite;

public final class ReplicatorConfiguration extends AbstractReplicatorConfiguration {
    public ReplicatorConfiguration(Database database, Endpoint target) {
        super(database, target);
    }

    ReplicatorConfiguration(ReplicatorConfiguration other) {
        super(other);
    }
}
