// Stand-in for Couchbase Lite's Authenticator (not served by any registry): how a replicator
// proves who it is to the remote endpoint.
package com.couchbase.lite;

public interface Authenticator { }
