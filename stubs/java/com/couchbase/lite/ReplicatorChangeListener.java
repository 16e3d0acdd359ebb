// Stand-in for Couchbase Lite's ReplicatorChangeListener (not served by any registry): called with
// each replicator status change.
package com.couchbase.lite;

@FunctionalInterface
public interface ReplicatorChangeListener {
    void changed(ReplicatorChange change);
}
