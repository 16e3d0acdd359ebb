// Stand-in for Couchbase Lite's Endpoint (not served by any registry): a replication target.
package com.couchbase.lite;

public interface Endpoint { }
