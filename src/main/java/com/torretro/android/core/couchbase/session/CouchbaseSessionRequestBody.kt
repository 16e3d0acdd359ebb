/*
 * Carries the channel names sent when requesting a new Couchbase session.
 */
package com.torretro.android.core.couchbase.session

data class CouchbaseSessionRequestBody(val channels: MutableList<String>)
