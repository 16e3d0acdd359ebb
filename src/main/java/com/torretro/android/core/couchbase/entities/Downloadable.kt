/*
 * Describes a downloadable unit with its progress state; most fields are nullable, and the
 * progress ones are vars so holders can update them in place.
 */
package com.torretro.android.core.couchbase.entities

interface Downloadable {
    val id: String?
    val name: String?
    val size: String?
    val description: String?
    var isUpdating: Boolean?
    var updatePercentComplete: Int?
    val totalParts: Int?
    val currentPart: Int?
    var isReplicatingOrUnzipping: Boolean?
    var isWaiting: Boolean?
    var errorMessage: String?
}
