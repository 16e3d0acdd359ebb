/*
 * Routes each launch to the main or login screen. Every resume posts a 100 ms task on the main
 * looper. The task installs the security provider, applies debug intent extras, moves a legacy
 * string login flag into SharedPreferencesManager, and then navigates. If provider installation
 * fails, routing stops; when Play services is unavailable, a dialog is shown and any of its
 * buttons finishes the activity. The injected SharedPreferencesManager holds the device id and
 * login flag that decide the route.
 */
package com.torretro.android.core.activity.v2

import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.preference.PreferenceManager

import androidx.appcompat.widget.Toolbar

import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.android.gms.security.ProviderInstaller
import com.torretro.android.core.R
import com.torretro.android.core.couchbase.data.ModulesGateway
import com.torretro.android.core.interfaces.IAlertDialogCallback
import com.torretro.android.core.managers.NavigationManager
import com.torretro.android.core.managers.SharedPreferencesManager
import com.torretro.android.core.settings.AppSettings
import com.torretro.android.core.utils.AlertUtils

import org.koin.android.ext.android.inject

class StartupActivity : BaseActivity() {

    /**
     * Bound to the main looper, so the delayed startup work runs on the UI thread, where dialogs
     * can be shown and navigation started.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val sharedPrefs: SharedPreferencesManager by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_startup)
        // No toolbar for startup activity
    }

    override fun onResume() {
        super.onResume()

        // This runs on every resume, so coming back to this activity schedules the whole startup
        // sequence again.
        proceed()
    }

    private fun proceed() {
        handler.postDelayed({
            // Install TLS for secure connections
            if (!installTLS()) {
                // Without a provider, routing is skipped and the activity stays on its layout
                // until it resumes again or the dialog finishes it.
                return@postDelayed
            }

            // Handle debug/testing intent extras
            handleDebugIntentExtras()

            // Migrate the old login flag
            val sp = PreferenceManager.getDefaultSharedPreferences(applicationContext)
            val isLoggedIn: String? = sp.getString("is_logged_in", null)
            // equals with ignoreCase set to true on a nullable String: a missing value gives
            // false, and "TRUE" or "True" both count as logged in.
            val isTrueOldStyle: Boolean = isLoggedIn.equals("true", true)
            // Migrates only when a device id is stored. The legacy flag is then overwritten with
            // "false", so this branch does not run again on later launches.
            if (sharedPrefs.getDeviceIdKeychain().isNotEmpty() && isTrueOldStyle) {
                sharedPrefs.isLoggedIn = true
                sp.edit().putString("is_logged_in", "false").apply()
            }

            // If the user is already logged in, show the main screen, else show the login screen
            if (sharedPrefs.isLoggedIn) {
                NavigationManager.goToMain(this)

                // Trigger module update after navigating to main screen if requested
                triggerModuleUpdateIfRequested()
            } else {
                NavigationManager.goToLogin(this)
            }
        }, 100)
    }

    private fun handleDebugIntentExtras() {
        if (intent.getBooleanExtra(EXTRA_ENABLE_DEVELOPER_MENU, false)) AppSettings.setInPreferences(
            AppSettings.fromPreferences(this).apply { isDevelopersMenuEnabled = true }, this)
    }

    private fun triggerModuleUpdateIfRequested() {
        if (intent.getBooleanExtra(EXTRA_TRIGGER_MODULE_UPDATE, false)) updateModulesIfRequested(this)
    }

    private fun updateModulesIfRequested(activity: StartupActivity) {
        try {
            // Resolved lazily through Koin. A resolution failure or an exception from the update
            // is caught below and only printed, so startup continues.
            val modulesGateway: ModulesGateway by activity.inject()

            modulesGateway.forceImmediateModuleUpdate()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns true only when installIfNeeded completes without throwing. A repairable error posts
     * a Play services notification, unavailable Play services shows a dialog, and any other
     * exception is printed; all three cases return false.
     */
    private fun installTLS(): Boolean {
        var success = false

        try {
            ProviderInstaller.installIfNeeded(this)
            success = true
        } catch (e: GooglePlayServicesRepairableException) {
            GoogleApiAvailability.getInstance()
                .showErrorNotification(this, e.connectionStatusCode)
        } catch (e: GooglePlayServicesNotAvailableException) {
            // Not recoverable! Secure communication will be impossible
            AlertUtils.showInfoDialog(
                this, getString(R.string.error),
                getString(R.string.tls_error_message), object : IAlertDialogCallback {
                    override fun negativeButtonClicked(dialog: DialogInterface?, id: Int) {
                        finish()
                    }

                    override fun cancelButtonClicked(dialog: DialogInterface?, id: Int) {
                        finish()
                    }

                    override fun positiveButtonClicked(dialog: DialogInterface?, id: Int) {
                        finish()
                    }

                    override fun didShowAlert() {

                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return success
    }

    /**
     * Both extras are read as booleans that default to false, so an intent without them leaves
     * startup unchanged.
     */
    companion object {
        // Debug/testing intent extras
        private const val EXTRA_ENABLE_DEVELOPER_MENU = "enable_developer_menu_debug"
        private const val EXTRA_TRIGGER_MODULE_UPDATE = "trigger_module_update_now"
    }

    // This activity has no toolbar
    override fun toolbarId(): Toolbar? = null
}
