package com.torretro.android.core.settings

/**
 * The server environments the App Settings screen offers, in the order it lists them. The hosts
 * here are only defaults: AppSettings stores the hosts actually used, and the app's settings
 * override them. The edge server and the gateway admin service are base URLs and end with "/";
 * the update server has paths appended to it and does not. The signing key is Base64URL text
 * that decodes to 32 bytes, the size an HMAC-SHA256 key needs.
 */
enum class Environment(
    val edgeServer: String,
    val updateServer: String,
    val gatewayAdminService: String,
    val gatewayAdminServiceSigningKey: String,
) {
    Production(
        edgeServer = "https://edge.example.invalid/",
        updateServer = "https://update.example.invalid",
        gatewayAdminService = "https://gateway.example.invalid/",
        gatewayAdminServiceSigningKey = "cGxhY2Vob2xkZXItc2lnbmluZy1rZXktMzItYnl0ZXM",
    ),
    Staging(
        edgeServer = "https://edge.staging.example.invalid/",
        updateServer = "https://update.staging.example.invalid",
        gatewayAdminService = "https://gateway.staging.example.invalid/",
        gatewayAdminServiceSigningKey = "c3RhZ2luZy1wbGFjZWhvbGRlci1zaWduaW5nLWtleSE",
    ),
    Development(
        edgeServer = "https://edge.dev.example.invalid/",
        updateServer = "https://update.dev.example.invalid",
        gatewayAdminService = "https://gateway.dev.example.invalid/",
        gatewayAdminServiceSigningKey = "ZGV2ZWxvcC1wbGFjZWhvbGRlci1zaWduaW5nLWtleSE",
    ),
}
