package com.torretro.android.core.settings

/**
 * Default sign-in (MSAL B2C) settings per environment. AppSettings starts from these, and
 * MsalConfigs builds the authority "https://<authorityHostName>/<tenantName>/<susiPolicy>/" from
 * the stored values. The values are placeholders that the app's settings override.
 */
enum class MsalConstants(
    val tenantName: String,
    val authorityHostName: String,
    val clientId: String,
    val susiPolicy: String,
) {
    Production(
        tenantName = "tenant.example.invalid",
        authorityHostName = "login.example.invalid",
        clientId = "00000000-0000-0000-0000-000000000000",
        susiPolicy = "B2C_1A_SIGNUP_SIGNIN",
    ),
}
