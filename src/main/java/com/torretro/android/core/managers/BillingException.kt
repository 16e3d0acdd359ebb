package com.torretro.android.core.managers

/**
 * A failed Play Billing step. code is the BillingClient response code, or -1 when the failure has
 * no billing response of its own.
 */
class BillingException(val code: Int, message: String) : Exception(message)
