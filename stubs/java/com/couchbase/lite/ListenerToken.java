// Stand-in for Couchbase Lite's ListenerToken (not served by any registry): the handle
// addChangeListener returns, given back to removeChangeListener.
package com.couchbase.lite;

public final class ListenerToken {
    final ReplicatorChangeListener listener;

    ListenerToken(ReplicatorChangeListener listener) {
        this.listener = listener;
    }
}
