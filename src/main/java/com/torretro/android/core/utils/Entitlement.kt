package com.torretro.android.core.utils

/**
 * Entitlement is a data class that represents an entitlement with a specified
 * identifier and display name. It encapsulates the entitlement details and provides
 * a clear structure for handling entitlement data.
 */
data class Entitlement(val entitlement: String, val displayName: String)
