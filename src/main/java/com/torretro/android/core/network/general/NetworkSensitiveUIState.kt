/*
 * Two UI states: IS_HIDDEN when a network is active, IS_VISIBLE otherwise.
 */
package com.torretro.android.core.network.general

enum class NetworkSensitiveUIState {
    IS_HIDDEN, IS_VISIBLE
}
