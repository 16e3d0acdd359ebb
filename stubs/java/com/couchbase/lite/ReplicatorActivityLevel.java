// Stand-in for Couchbase Lite's ReplicatorActivityLevel (not served by any registry).
package com.couchbase.lite;

public enum ReplicatorActivityLevel {
    STOPPED, OFFLINE, CONNECTING, IDLE, BUSY
}
