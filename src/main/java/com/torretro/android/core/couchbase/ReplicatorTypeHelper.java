/*
 * Maps two enable flags to a Couchbase Lite replicator type: both true gives PUSH_AND_PULL, only
 * pull gives PULL, only push gives PUSH, and neither gives null.
 */
package com.torretro.android.core.couchbase;

import com.couchbase.lite.AbstractReplicatorConfiguration;

public class ReplicatorTypeHelper {

    /**
     * Both Boolean arguments are unboxed, so passing null for either throws NullPointerException.
     */
    public static AbstractReplicatorConfiguration.ReplicatorType getReplicatorTypeFor(Boolean isPullEnable, Boolean isPushEnable) {
        AbstractReplicatorConfiguration.ReplicatorType replicatorType = null;

        if (isPullEnable && isPushEnable) {
            replicatorType =  AbstractReplicatorConfiguration.ReplicatorType.PUSH_AND_PULL;
        } else if (isPullEnable) {
            replicatorType = AbstractReplicatorConfiguration.ReplicatorType.PULL;
        } else if (isPushEnable) {
            replicatorType = AbstractReplicatorConfiguration.ReplicatorType.PUSH;
        }

        return replicatorType;
    }
}
