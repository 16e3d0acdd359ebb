/*
 * Names the two main-navigation destinations, each paired with a string screen key.
 */
package com.torretro.android.core.enums

enum class MainNavigation(val screenKey: String) {
    HOME_SCREEN("home"),
    KIDNEY_DOSING_SCREEN("kidney_dosing")
}
