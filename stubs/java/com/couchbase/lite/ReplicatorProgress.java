// Stand-in for Couchbase Lite's ReplicatorProgress (not served by any registry): documents
// replicated so far out of those known to replicate.
package com.couchbase.lite;

public final class ReplicatorProgress {
    private final long completed;
    private final long total;

    ReplicatorProgress(long completed, long total) {
        this.completed = completed;
        this.total = total;
    }

    public long getCompleted() { return completed; }

    public long getTotal() { return total; }

    @Override
    public String toString() { return "Progress{completed=" + completed + ", total=" + total + "}"; }
}
