/*
 * Lists the three possible outcomes of a silent token call.
 */
package com.torretro.android.core.auth.msal.model

enum class SilentCallStatus {
    SUCCESS,
    FAILURE,
    CANCEL
}
