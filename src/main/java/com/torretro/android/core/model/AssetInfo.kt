/*
 * Bundles a server timestamp with lists of assets and identity providers, each mapped to the same
 * JSON name for both Gson and Moshi.
 */
package com.torretro.android.core.model

import com.google.gson.annotations.SerializedName
import com.squareup.moshi.Json
import com.renmevan.microservice.lexicomp.mobile.edge.model.asset.Asset

data class AssetInfo(
        @SerializedName("serverTime") @Json(name="serverTime")           val serverTime: Long,
        @SerializedName("assets") @Json(name="assets")                   val assets: ArrayList<Asset>,
        @SerializedName("identityProviders") @Json(name="identityProviders") val identityProviders: ArrayList<LexiIdentityProvider>
)
