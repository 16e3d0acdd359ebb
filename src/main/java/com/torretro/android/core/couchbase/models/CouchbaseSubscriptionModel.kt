/*
 * Pairs a subscription's id and code with a mutable selection flag that is false by default.
 */
package com.torretro.android.core.couchbase.models

data class CouchbaseSubscriptionModel(
    val id: Long,
    val code: String,
    var isSelected: Boolean = false
)
