// Stand-in for Couchbase Lite's ReplicatorStatus (not served by any registry): activity level,
// progress and the error that stopped the replicator (null when none).
package com.couchbase.lite;

public final class ReplicatorStatus {
    private final ReplicatorActivityLevel activityLevel;
    private final ReplicatorProgress progress;
    private final CouchbaseLiteException error;

    ReplicatorStatus(ReplicatorActivityLevel activityLevel, ReplicatorProgress progress, CouchbaseLiteException error) {
        this.activityLevel = activityLevel;
        this.progress = progress;
        this.error = error;
    }

    public ReplicatorActivityLevel getActivityLevel() { return activityLevel; }

    public ReplicatorProgress getProgress() { return progress; }

    public CouchbaseLiteException getError() { return error; }

    @Override
    public String toString() { return "Status{" + activityLevel + ", " + progress + ", error=" + error + "}"; }
}
