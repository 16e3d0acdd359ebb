// Stand-in for Couchbase Lite's AbstractReplicatorConfiguration (not served by any registry): the
// local database, the endpoint, the direction, the authenticator and the channels to pull.
package com.couchbase.lite;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractReplicatorConfiguration {
    public enum ReplicatorType { PUSH_AND_PULL, PUSH, PULL }

    private final Database database;
    private final Endpoint target;
    private ReplicatorType replicatorType = ReplicatorType.PUSH_AND_PULL;
    private Authenticator authenticator;
    private List<String> channels;

    AbstractReplicatorConfiguration(Database database, Endpoint target) {
        if (database == null || target == null) throw new IllegalArgumentException("database and target must not be null");
        this.database = database;
        this.target = target;
    }

    AbstractReplicatorConfiguration(AbstractReplicatorConfiguration other) {
        this.database = other.database;
        this.target = other.target;
        this.replicatorType = other.replicatorType;
        this.authenticator = other.authenticator;
        this.channels = other.channels;
    }

    Database getDatabase() { return database; }

    Endpoint getTarget() { return target; }

    public ReplicatorType getReplicatorType() { return replicatorType; }

    /**
     * Returns nothing in this stub, as do the other setters, while Couchbase Lite's setters return
     * the configuration so that calls can be chained.
     */
    public void setReplicatorType(ReplicatorType replicatorType) {
        if (replicatorType == null) throw new IllegalArgumentException("replicator type must not be null");
        this.replicatorType = replicatorType;
    }

    public Authenticator getAuthenticator() { return authenticator; }

    public void setAuthenticator(Authenticator authenticator) { this.authenticator = authenticator; }

    /** The Sync Gateway channels to pull; null means all the user may see. */
    public List<String> getChannels() { return channels == null ? null : new ArrayList<>(channels); }

    public void setChannels(List<String> channels) {
        this.channels = channels == null ? null : new ArrayList<>(channels);
    }
}
