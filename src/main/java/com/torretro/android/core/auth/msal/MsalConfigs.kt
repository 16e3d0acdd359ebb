/*
 * Gathers the values an MSAL client needs: scopes, authority URLs and extra query parameters.
 * Tenant, client ID, policy and host come from flavor-specific getters that are read again on
 * every access. Scopes, the device ID and both Entry objects are fixed once the instance is
 * constructed.
 */
package com.torretro.android.core.auth.msal

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import com.torretro.android.core.AppUtilFlavored
import com.torretro.android.core.managers.SharedPreferencesManager
import kotlin.collections.Map.Entry

@SuppressLint("HardwareIds")
class MsalConfigs(val context: Context) {
	companion object {
		const val MSAL_TAG = "MSAL"
		const val DOMAIN_HINT = "microsoftonline.com"
		const val SCROLL_TO_PROFILE = "scroll_to_profile"
		const val DEVICE_ID = "device_id"

		const val DOMAIN_HINT_KEY = "domain_hint"
		const val LOGIN_HINT_KEY = "login_hint"
	}

	private val tenantName
		get() = AppUtilFlavored.getMsalTenantName(context)
	private val clientId
		get() = AppUtilFlavored.getMsalClientId(context)
	private val susiPolicy
		get() = AppUtilFlavored.getMsalSusiPolicy(context)
	private val authorityHostName
		get() = AppUtilFlavored.getMsalAuthorityHostName(context)

	/**
	 * Holds only the client ID, read once at construction.
	 */
	val scopes: List<String> = listOf(clientId)

	/**
	 * Rebuilt on each read as host/tenant/policy/ with a trailing slash.
	 */
	val authority: String
		get() = "https://$authorityHostName/$tenantName/$susiPolicy/"

	/**
	 * Uses the same host and tenant, but with a fixed profile-edit policy in place of the
	 * sign-up/sign-in one.
	 */
	val editProfileAuthority: String
		get() = "https://$authorityHostName/$tenantName/B2C_1A_WKCE_PROFILEEDIT/"

	/**
	 * Starts empty; callers add entries such as the two below.
	 */
	val extraQueryParameters = mutableListOf<Entry<String, String>>()

	/**
	 * Reads the Android ID once; the class-level HardwareIds suppression covers this read.
	 */
	val ssoDeviceId: String = Settings.Secure.getString(
		context.contentResolver,
		Settings.Secure.ANDROID_ID
	)

	val deviceIdEntry: Entry<String, String> =
		object : Entry<String, String> {
			override val key: String = DEVICE_ID
			override val value: String = ssoDeviceId
		}

	val domainHintEntry: Entry<String, String> =
		object : Entry<String, String> {
			override val key: String = DOMAIN_HINT_KEY
			// Takes the stored domain hint once, when the entry is built; later preference changes
			// don't update it.
			override val value: String = SharedPreferencesManager.getInstance(context).domainHint
		}
}
