/*
 * Declares suspend accessors for in-app purchase status, registration, expiration and refresh.
 */
package com.torretro.android.core.data

interface IapRepository {

    suspend fun isIapCustomer(): Boolean

    suspend fun isRegistrationCompleted(): Boolean

    suspend fun getIapExpiration(): Long

    suspend fun refreshIapInfo(): Boolean
}
