/*
 * Shows a developer settings screen where the user picks a server environment from a spinner,
 * toggles a developers menu and a simulated rooted-device mode, then saves or resets. Spinner and
 * developers-switch changes only edit an in-memory AppSettings copy, which Save writes to
 * preferences and Reset replaces with defaults. Both buttons then run resetApp, which clears login
 * state, stored datasets, sync URLs, the session id and the Keystore encryption key on an IO
 * coroutine. It then returns to the main thread to dismiss the progress dialog and restart at
 * LoginActivity.
 */
package com.torretro.android.core.settings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import com.torretro.android.core.activity.v2.LoginActivity
import com.torretro.android.core.base.LexiBaseActivity
import com.torretro.android.core.couchbase.SyncUrlsHolder
import com.torretro.android.core.couchbase.data.LexiDataSource
import com.torretro.android.core.couchbase.libraryrewrite.CouchbaseDeleteManager
import com.torretro.android.core.couchbase.session.CouchbaseSessionIDManager
import com.torretro.android.core.databinding.AppSettingsBinding
import com.torretro.android.core.managers.CouchbaseEncryptionManager
import com.torretro.android.core.managers.SharedPreferencesManager
import com.torretro.android.core.model.LexiApplication
import com.torretro.android.core.service.edge.EdgeServiceAPIClient
import com.torretro.android.core.utils.DAOUtils
import com.torretro.android.core.views.LexiProgressDialog
import java.security.KeyStore
import java.sql.ResultSet
import java.util.LinkedHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.android.ext.android.inject

/**
 * Activity for the App Settings screen. Displays available app settings.
 */
class AppSettingsActivity : LexiBaseActivity() {

    companion object {
        private const val kShouldLogout = "kShouldLogout"

        /**
         * Builds the intent that opens this screen with the logout flag in its extras;
         * shouldLogout must not be null, because the `!!` throws NullPointerException on null.
         */
        fun createBundleWithIntent(activity: Context, shouldLogout: Boolean?): Intent {
            val intent = Intent(activity, AppSettingsActivity::class.java)
            val bundle = Bundle()
            bundle.putBoolean(kShouldLogout, shouldLogout!!)
            intent.putExtras(bundle)
            return intent
        }
    }

    private val couchbaseDeleteManager: CouchbaseDeleteManager by inject()
    private val sharedPreferencesManager: SharedPreferencesManager by inject()
    private val lexiDataSource by inject<LexiDataSource<ResultSet>>()

    /**
     * Starts as true and is replaced from the launch extras in onCreate; a missing extra also
     * reads as true through getBoolean's default.
     */
    private var shouldLogout: Boolean? = true

    /**
     * The application instance.
     */
    lateinit var mApplication: LexiApplication

    private lateinit var binding: AppSettingsBinding
    /**
     * Working copy of the settings: spinner and developers-switch edits stay here until Save
     * persists them.
     */
    private lateinit var appSettings: AppSettings

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Initialize view binding
        binding = AppSettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val bundle = intent.extras
        if (bundle != null) {
            shouldLogout = bundle.getBoolean(kShouldLogout, true)
        }

        mApplication = applicationContext as LexiApplication

        // Must run after the binding is inflated, since it reads and wires a view from it.
        setupSimulateRootedDevice()

        // Loaded before the spinner is set up, because both the listener and the default selection
        // read or write it.
        appSettings = AppSettings.fromPreferences(this)

        // Spinner positions follow the order of Environment.values(), so the listener can index
        // this array directly by position.
        val environments = Environment.values()
        val names = environments.map { it.name }

        val adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, names).apply {
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        }

        binding.appSettingsRequestSpinner.adapter = adapter

        binding.appSettingsRequestSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            // A spinner also reports its initial selection once laid out, so the preselected
            // environment is copied into `appSettings` without any user tap.
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                val env = environments[position]
                updateEnvironment(env)
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
                // Do nothing
            }
        }

        // Default Selection
        val storedIndex = environments.indexOfFirst { it.name == appSettings.environmentType }
        // An unknown stored name gives -1 and falls back to index 0; the listener then copies that
        // first environment's servers into appSettings.
        binding.appSettingsRequestSpinner.setSelection(if (storedIndex >= 0) storedIndex else 0)

        // Developers Menu Switch
        binding.switchDevelopersMenu.isChecked = appSettings.isDevelopersMenuEnabled

        // Only the in-memory copy changes; nothing is stored until Save.
        binding.switchDevelopersMenu.setOnCheckedChangeListener { _, isChecked ->
            appSettings.isDevelopersMenuEnabled = isChecked
        }

        // Preferences are reset before resetApp runs, but resetApp still clears SyncUrlsHolder
        // using the gateway of the environment currently selected in memory.
        binding.appSettingsResetButton.setOnClickListener {
            AppSettings.clearToDefault(this)
            resetApp()
        }

        binding.appSettingsSaveButton.setOnClickListener {
            AppSettings.setInPreferences(appSettings, this)
            resetApp()
        }
    }

    /**
     * Copies all five environment values together. environmentType holds the enum name, which is
     * what onCreate matches against to restore the selection.
     */
    internal fun updateEnvironment(environment: Environment) {
        appSettings.edgeServer = environment.edgeServer
        appSettings.updateServer = environment.updateServer
        appSettings.couchBaseAdminGateway = environment.gatewayAdminService
        appSettings.couchBaseAdminServiceSigningKey = environment.gatewayAdminServiceSigningKey
        appSettings.environmentType = environment.name
    }

    private fun resetApp() {
        // Shown on the main thread before the coroutine starts; finishAppReset dismisses it on
        // both the success and failure paths.
        val loadingIndicator = LexiProgressDialog.newInstance("Deleting databases", null)
        loadingIndicator.show(supportFragmentManager, "loading")

        // Run on IO to avoid blocking the Main Thread
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // Check is IAP user, reset token if it is
                if (sharedPreferencesManager.isIAPCustomer()) {
                    sharedPreferencesManager.iapPurchaseToken = ""
                }
                // Logout Lexi app
                sharedPreferencesManager.logoutAndRemoveDeviceId()

                // If requested to remove the Device ID, clear
                if (binding.switchRemoveDeviceId.isChecked) {
                    // The device ID is blanked here only when the remove switch is on.
                    sharedPreferencesManager.deviceId = ""
                }

                sharedPreferencesManager.clearUserInfo()

                // Delete Datasets DB
                DAOUtils.deleteAllDB(mApplication.accountManager)

                // Clear the Edge API Client and cached URL
                EdgeServiceAPIClient.clear()
                SyncUrlsHolder.clear(appSettings.couchBaseAdminGateway)
                // The Sync Gateway session goes with the URLs it was given
                CouchbaseSessionIDManager.sessionId = ""

                sharedPreferencesManager.storeDownloadedDatasets(LinkedHashMap())
                // Uses postValue rather than setValue because this code runs on an IO thread;
                // observers receive true on the main thread.
                couchbaseDeleteManager.deleteAllDatasetsAndModules.postValue(true)
                sharedPreferencesManager.setCouchbaseEncryptedPassword("")

                // Remove encryption key
                try {
                    // The inner try catches key deletion failures, logs them, and lets the reset
                    // continue to deleteMainDatabase instead of falling into the outer catch.
                    val keyStore = KeyStore.getInstance(CouchbaseEncryptionManager.ANDROID_KEYSTORE_PROVIDER)
                    // An AndroidKeyStore instance must be loaded, here with null parameters,
                    // before entries can be deleted.
                    keyStore.load(null)

                    keyStore.deleteEntry(CouchbaseEncryptionManager.COUCHBASE_ENCRYPTION_ALIAS)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                lexiDataSource.deleteMainDatabase()

                finishAppReset(loadingIndicator)
            } catch (e: Exception) {
                e.printStackTrace()
                // Any earlier failure skips the remaining steps, but the dialog is still dismissed
                // and the app reloaded.
                finishAppReset(loadingIndicator)
            }
        }
    }

    /**
     * Switches to the main thread because dismissing the dialog and starting an activity both
     * touch the UI.
     */
    private suspend fun finishAppReset(loadingIndicator: LexiProgressDialog) {
        withContext(Dispatchers.Main) {
            loadingIndicator.dismiss()
            reloadApp()
        }
    }

    private fun setupSimulateRootedDevice() {
        // The rooted-device flag is written to preferences as soon as the switch changes, so
        // neither Save nor Reset affects it.
        binding.switchRootedDeviceMode.isChecked = sharedPreferencesManager.isRootedDevice
        binding.switchRootedDeviceMode.setOnCheckedChangeListener { _, checked ->
            sharedPreferencesManager.isRootedDevice = checked
        }
    }

    /**
     * Starts LoginActivity with NEW_TASK and CLEAR_TOP, so activities above an existing
     * LoginActivity in its task are cleared; finish then removes this screen.
     */
    internal fun reloadApp() {
        val intent = Intent(this, LoginActivity::class.java)
        intent.addFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_CLEAR_TOP
        )

        startActivity(intent)
        this.finish()
    }

}
