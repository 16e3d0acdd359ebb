// Stand-in for Couchbase Lite EE's Prediction (not served by any registry): the app only touches
// Database.prediction; no predictive models are supported.
package com.couchbase.lite;

public final class Prediction {
    Prediction() { }
}
