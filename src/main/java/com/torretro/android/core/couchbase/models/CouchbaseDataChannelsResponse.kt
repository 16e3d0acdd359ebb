/*
 * Gson model of a session response that carries the database name, the session id and cookie name,
 * the expiry time and the sync gateway URLs.
 */
package com.torretro.android.core.couchbase.models

import com.google.gson.annotations.SerializedName

/**
 * The JSON "sessionChannels" list is read into datasets.
 */
data class CouchbaseDataChannelsResponse(
    @SerializedName("database")
    val database: String,
    @SerializedName("sessionId")
    val sessionId: String,
    @SerializedName("expires")
    val expires: String,
    @SerializedName("cookieName")
    val cookieName: String,
    @SerializedName("sessionChannels")
    val datasets: List<String>,
    @SerializedName("syncSessionUrl")
    val syncSessionUrl: String,
    @SerializedName("syncGatewayUrl")
    val syncGatewayUrl: String,
    @SerializedName("syncGatewayOnDemandUrl")
    val syncGatewayOnDemandUrl: String
)
