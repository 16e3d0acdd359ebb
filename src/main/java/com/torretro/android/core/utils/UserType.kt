/*
 * Three user kinds as enum constants: SSO, BOT and IAP.
 */
package com.torretro.android.core.utils

enum class UserType {
    SSO,
    BOT,
    IAP
}
