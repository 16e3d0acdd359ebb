package com.torretro.android.core.activity.v2

import android.app.AlertDialog
import android.content.ComponentName
import android.content.Context
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import android.content.Intent

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.work.WorkInfo
import androidx.work.WorkManager

import com.couchbase.lite.ResultSet
import com.torretro.android.core.R
import com.torretro.android.core.couchbase.CouchbaseUpdateDatasetsService
import com.torretro.android.core.couchbase.UpdateWorkerManager
import com.torretro.android.core.couchbase.data.DataSetsGateway
import com.torretro.android.core.couchbase.data.DataSetsGatewayImpl
import com.torretro.android.core.couchbase.CouchbaseDatasetDeleteService
import com.torretro.android.core.couchbase.session.CouchbaseGetMetadataService
import com.torretro.android.core.couchbase.data.LexiDataSource
import com.torretro.android.core.couchbase.data.ModulesGateway
import com.torretro.android.core.couchbase.library.DatabaseAdapterItem
import com.torretro.android.core.couchbase.library.DownloadedModuleAdapter
import com.torretro.android.core.couchbase.library.ModuleDatabaseAdapterItem
import com.torretro.android.core.couchbase.libraryrewrite.NewLibraryViewModel
import com.torretro.android.core.couchbase.libraryrewrite.NewLibraryViewModelFactory
import com.torretro.android.core.databinding.ActivityDevelopersBinding
import com.torretro.android.core.enums.Module
import com.torretro.android.core.managers.NavigationManager
import com.torretro.android.core.managers.SharedPreferencesManager
import com.torretro.android.core.model.LexiApplication
import com.torretro.android.core.service.edge.ServerInfoDataManager
import com.torretro.android.core.utils.TokenUtils
import com.torretro.android.core.utils.addDivider

import io.jsonwebtoken.Claims
import io.jsonwebtoken.Jws
import io.jsonwebtoken.Jwts
import io.jsonwebtoken.io.Decoders
import io.jsonwebtoken.security.Keys

import javax.crypto.SecretKey

import org.koin.android.ext.android.inject

class DevelopersActivity : BaseNavigationActivity(), AdapterView.OnItemSelectedListener {

    /**
     * Assigned in onCreate, and every setup method reads views through it, so none of them may run
     * before inflation.
     */
    private lateinit var binding: ActivityDevelopersBinding
    /**
     * Filled in only when the update-datasets service's binder arrives in onServiceConnected, so
     * it stays null until binding completes.
     */
    var updateDownloadedDataSetsService: CouchbaseUpdateDatasetsService? = null
    private val lexiDataSource: LexiDataSource<ResultSet> by inject()
    private val libraryViewModelFactory: NewLibraryViewModelFactory by inject()
    private val sharedPrefs = SharedPreferencesManager.getInstance(this)
    private val viewModel: NewLibraryViewModel by lazy {
        ViewModelProvider(
            this,
            libraryViewModelFactory
        ).get(NewLibraryViewModel::class.java)
    }
    private val dataSetsGateway: DataSetsGateway by inject()
    private val downloadedModulesAdapter: DownloadedModuleAdapter by lazy {
        DownloadedModuleAdapter()
    }
    /**
     * Holds the one connection used for all three service bindings, so onDestroy can release them
     * through the application context they were bound with.
     */
    private var serviceConnection: ServiceConnection? = null

    /**
     * Unbinds through applicationContext because the bindings were made on it, then clears the
     * field so it no longer refers to that connection.
     */
    override fun onDestroy() {
        serviceConnection?.let { applicationContext.unbindService(it) }
        serviceConnection = null
        super.onDestroy()
    }

    /**
     * Every setup call below reads the view binding, so the binding must be inflated and set as
     * the content view first. The view model is asked to reload downloaded modules before the list
     * and its observers are set up, and the list is filled once the observer added in
     * setupLiveDataObservers receives that data.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityDevelopersBinding.inflate(layoutInflater)
        setContentView(binding.root)

        viewModel.refreshDownloadedModules()
        setupDownloadRecyclerView()

        // Asks the server-info manager to fetch data from the edge service; nothing here waits for
        // or reads the result.
        ServerInfoDataManager.getInstance(this).getInfoFromEdgeService()
        setupDeviceId()

        binding.textViewForceCrash.setOnClickListener {
            // Deliberate uncaught exception, thrown on the main thread when the label is tapped.
            throw RuntimeException("This is a crash")
        }

        binding.textViewUserFeatures.setOnClickListener {
            NavigationManager.goToModule(this, Module.UserFeatures)
        }

        setupUpdateDatasetsService()
        setupReplicationChoice()
        setupMcdFeatureToggle()
        setupProdList()
        setupTrisselsVersionDecrement()
        setupTestSyncInFiveSeconds()
        setupForceContentUpdateNow()
        setDocCount()
        setupLiveDataObservers()
        setSyncIntervalOverride()
        displayToken()
        setupSsoInformation()
        setupProdlistErrorInfo()
    }

    /**
     * Leaves the label untouched when the application is not a LexiApplication, has no account
     * manager, or no device id is stored. Otherwise it shows the keychain copy of the id, not
     * sharedPrefs.deviceId itself.
     */
    private fun setupDeviceId() {
        val application = (application as? LexiApplication)
        if (application?.accountManager == null || sharedPrefs.deviceId.isNullOrBlank()) {
            return
        }
        binding.textViewDeviceIdentifierValue.text = sharedPrefs.getDeviceIdKeychain()
    }

    /**
     * Tapping an entry in the downloaded-modules list opens the options dialog built by
     * updateOptions for that entry.
     */
    private fun setupDownloadRecyclerView() {
        val downloadRecyclerView = findViewById<RecyclerView>(R.id.recyclerViewDownloadedModules)
        binding.recyclerViewDownloadedModules.addDivider(R.drawable.library_item_divider)
        downloadRecyclerView.adapter = downloadedModulesAdapter
        downloadedModulesAdapter.onOpenItemClickListener = (object : DownloadedModuleAdapter.OnOpenItemClickListener {
            override fun onOpenItemClick(item: ModuleDatabaseAdapterItem) {
                updateOptions(item)
            }
        })
    }

    override fun currentModule(): Module {
        return Module.Developers
    }

    /**
     * Serves the replication spinner. Both status labels are reset to their default text on every
     * selection. "Sync On" starts dataset syncing, "Sync Off" cancels the unique work named
     * "one_time_worker", and any other value only resets the labels.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

        binding.textViewReplicationStatus.text =
            applicationContext.resources.getString(R.string.replication_status)
        binding.textViewReplicationProgress.text =
            applicationContext.resources.getString(R.string.progress)
        val item = parent?.getItemAtPosition(position)
        when (item) {
            "Sync On" -> {
                viewModel.startSyncingDataset()
            }
            "Sync Off" -> {
                WorkManager.getInstance(
                    applicationContext
                ).cancelUniqueWork("one_time_worker")
            }
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}


    private fun setupProdList() {
        binding.prodlist.setOnClickListener {
            NavigationManager.goToModule(this, Module.ProdList)
        }
    }

    /**
     * The checks run in a fixed order: database missing, database busy, then version already at or
     * below zero. Each failure shows a short toast and stops. For example, version 3 is written
     * back as 2, the module list is refreshed so the new version shows, and a long toast reports 3
     * to 2.
     */
    private fun setupTrisselsVersionDecrement() {
        binding.textViewDecrementTrisselsVersion.setOnClickListener {
            val trisselsDatabase = (application as? LexiApplication)
                ?.accountManager?.getUpdatableDatabaseByProductId(1504)

            if (trisselsDatabase == null || !trisselsDatabase.exists()) {
                Toast.makeText(
                    this,
                    getString(R.string.developer_decrement_interact_version_missing),
                    Toast.LENGTH_SHORT
                ).show()
                return@setOnClickListener
            }

            // Changing the version while the database is being updated is refused, so the stored
            // version is not changed in the middle of an update.
            if (trisselsDatabase.isBeingUpdated) {
                Toast.makeText(
                    this,
                    getString(R.string.developer_decrement_interact_version_busy),
                    Toast.LENGTH_SHORT
                ).show()
                return@setOnClickListener
            }

            val currentVersion = trisselsDatabase.version
            if (currentVersion <= 0) {
                Toast.makeText(
                    this,
                    getString(R.string.developer_decrement_interact_version_min, currentVersion),
                    Toast.LENGTH_SHORT
                ).show()
                return@setOnClickListener
            }

            val targetVersion = currentVersion - 1
            trisselsDatabase.updateVersion(targetVersion)
            viewModel.refreshDownloadedModules()
            Toast.makeText(
                this,
                getString(
                    R.string.developer_decrement_interact_version_success,
                    currentVersion,
                    targetVersion
                ),
                Toast.LENGTH_LONG
            ).show()
        }
    }

    private fun setupTestSyncInFiveSeconds() {
        binding.textViewSetTestSyncInFiveSeconds.setOnClickListener {
            // Schedules a test sync 5 seconds from now through UpdateWorkerManager, and the toast
            // only confirms that the request was made.
            UpdateWorkerManager.scheduleTestSyncInSeconds(5L)
            Toast.makeText(
                this,
                getString(R.string.developer_test_sync_scheduled),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    private fun setupForceContentUpdateNow() {
        binding.textViewForceContentUpdateNow.setOnClickListener { forceContentUpdateNow(this, it) }
    }

    /**
     * The gateway is resolved through Koin at tap time. Any exception from resolving it or from
     * the forced update is caught and its message is shown in a toast instead of crashing the
     * screen.
     */
    private fun forceContentUpdateNow(activity: DevelopersActivity, view: View) {
        try {
            // Get ModulesGateway instance to access force update method
            val modulesGateway = activity.inject<ModulesGateway>().value
            
            // Force immediate module update
            modulesGateway.forceImmediateModuleUpdate()
            
            Toast.makeText(activity, "Forcing immediate module update...", Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            Toast.makeText(activity, "Error triggering update: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The update-datasets service is both started and bound. As a started service it keeps running
     * after the bindings go away, until it is stopped.
     */
    private fun setupUpdateDatasetsService() {
        val updateDatasetsIntent = Intent(applicationContext, CouchbaseUpdateDatasetsService::class.java)
        applicationContext.startService(updateDatasetsIntent)

        // The same connection receives binders from three services, so each binder is told apart
        // by its type and stored in the matching field of the gateway implementation.
        val couchbaseConnection = object : ServiceConnection {
            override fun onServiceConnected(className: ComponentName, service: IBinder) {
                if (service is CouchbaseUpdateDatasetsService.CouchbaseBinder) {
                    updateDownloadedDataSetsService = service.getService()
                    (dataSetsGateway as DataSetsGatewayImpl).couchbaseUpdateDatasetsService =
                        updateDownloadedDataSetsService
                }
                if (service is CouchbaseGetMetadataService.CouchbaseBinder)
                    (dataSetsGateway as DataSetsGatewayImpl).couchbaseGetMetadataService = service.getService()
                if (service is CouchbaseDatasetDeleteService.CouchbaseBinder)
                    (dataSetsGateway as DataSetsGatewayImpl).couchbaseDatasetDeleteService = service.service
            }

            override fun onServiceDisconnected(name: ComponentName) {
                // No action needed
            }
        }

        // Binding with BIND_AUTO_CREATE creates the service if needed. The metadata and delete
        // services are bound only, not started.
        applicationContext.bindService(
            updateDatasetsIntent,
            couchbaseConnection,
            Context.BIND_AUTO_CREATE
        )
        for (type in listOf(CouchbaseGetMetadataService::class.java, CouchbaseDatasetDeleteService::class.java))
            applicationContext.bindService(Intent(applicationContext, type), couchbaseConnection, Context.BIND_AUTO_CREATE)
        serviceConnection = couchbaseConnection
    }

    /**
     * Entries named by the lexi_calc_title or ivc_title strings get a three-option menu with
     * "Rollback Statement Id" first, which shifts the other options down by one. Other entries get
     * the two-option menu. After any choice the entry's row is redrawn so the adapter shows the
     * new state.
     */
    fun updateOptions(item: ModuleDatabaseAdapterItem) {
        if (item.name != applicationContext.getString(R.string.lexi_calc_title) &&
                item.name != applicationContext.getString(R.string.ivc_title)) {
            val options = arrayOf("Rollback Version", "Update")
            val builder = AlertDialog.Builder(this)
            builder.setTitle("Pick an option:")
            builder.setItems(options) { _, which ->
                when (which) {
                    0 -> { // rollback
                        // Version rollback subtracts one, for example 5 becomes 4, and is skipped
                        // while the database is being updated.
                        if (!item.updatableDatabase.isBeingUpdated) {
                         item.updatableDatabase.updateVersion(item.updatableDatabase.version - 1)
                        }
                    }
                    1 -> { // update
                        if (!item.updatableDatabase.isBeingUpdated) {
                         // Here an update is started only when the database is not already
                         // updating.
                         viewModel.updateModule(item.name)
                        }
                    }
                }
                downloadedModulesAdapter.notifyItemChanged(
                        downloadedModulesAdapter.dataSource.indexOf(item)
                )
            }
            builder.show()
        } else {
            val options = arrayOf("Rollback Statement Id", "Rollback Version", "Update")
            val builder = AlertDialog.Builder(this)
            builder.setTitle("Pick an option:")
            builder.setItems(options) { _, which ->
                when (which) {
                    0 -> { // rollback statement id
                        if (!item.updatableDatabase.isBeingUpdated) {
                            // Moves the last statement id back by 400, for example 1000 becomes
                            // 600, and only when no update is running.
                            val statementId: Int? = item.updatableDatabase.lastStatementId?.minus(400)
                            item.updatableDatabase.updateLastStatementId(statementId!!)
                        }
                    }
                    1 -> { // rollback version
                        if (!item.updatableDatabase.isBeingUpdated) {
                            item.updatableDatabase.updateVersion(item.updatableDatabase.version - 1)
                        }
                    }
                    2 -> { // update
                        // In this menu the update request is sent even while the database is being
                        // updated.
                        viewModel.updateModule(item.name)
                    }
                }
                downloadedModulesAdapter.notifyItemChanged(
                        downloadedModulesAdapter.dataSource.indexOf(item)
                )
            }
            builder.show()
        }
    }

    /**
     * The document count is read once when the screen is created and is not refreshed afterwards.
     */
    private fun setDocCount() {
        val docCountText = String.format(
            applicationContext.resources.getString(R.string.document_count),
            lexiDataSource.getCount().toString()
        )
        binding.textViewCouchbasePOC.text = docCountText
    }

    /**
     * All observers are tied to this activity's lifecycle, so they stop receiving values once it
     * is destroyed.
     */
    private fun setupLiveDataObservers() {
        val replicationConflictLiveDataObserver = Observer<String> { status ->
            val stat =
                String.format(
                    applicationContext.resources.getString(R.string.replication_stat),
                    status.toString()
                )
            binding.textViewReplicationStatus.text = stat
        }

        // Each value from the data source's live data is formatted into the replication status
        // label.
        lexiDataSource.getLiveData().observe(this, replicationConflictLiveDataObserver)

        val replicationProgressObserver = Observer<String> { replicationProgress ->
            val progress =
                String.format(
                    applicationContext.getString(R.string.replication_prog),
                    replicationProgress
                )
            binding.textViewReplicationProgress.text = progress
        }

        lexiDataSource.getLiveProgress().observe(this, replicationProgressObserver)

        // Only adds items the adapter does not already contain, as judged by equality. Items that
        // drop out of the list are never removed from the adapter.
        val modulesLiveDataObserver = Observer<List<DatabaseAdapterItem>> { items ->
            for (item in items) {
                item as ModuleDatabaseAdapterItem
                if (!downloadedModulesAdapter.dataSource.contains(item)) {
                    downloadedModulesAdapter.add(item)
                }
            }
        }
        viewModel.downloadedModuleListLiveData.observe(this, modulesLiveDataObserver)
        // Only the last WorkInfo for the tag is checked. When its output value under "output_key"
        // is "success", the whole list is redrawn to show updated module versions.
        val workManagerInfoObserver = Observer<List<WorkInfo>> { workInfos ->
            if (workInfos.isNotEmpty() && workInfos.last().outputData.keyValueMap["output_key"] == "success") {
                downloadedModulesAdapter.notifyDataSetChanged()
            }
        }
        WorkManager.getInstance(
            applicationContext
        ).getWorkInfosByTagLiveData("one_time_worker")
            .observe(this, workManagerInfoObserver)
    }

    /**
     * The activity itself is the listener, so choices here go through onItemSelected above.
     */
    private fun setupReplicationChoice() {
        val spinner = findViewById<Spinner>(R.id.spinner)
        spinner.onItemSelectedListener = this
        val aa = ArrayAdapter(
            this,
            android.R.layout.simple_spinner_item,
            applicationContext.resources.getStringArray(R.array.replication_choice)
        )
        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        // Set the ArrayAdapter (aa) data on the
        // Spinner which binds data to spinner
        spinner.adapter = aa
    }
    /**
     * List positions 0, 1 and 2 stand for no override, off and on. The selected text is compared
     * with the array entry at each position, and the matching position is saved.
     */
    private fun setupMcdFeatureToggle() {
        val spinner = findViewById<Spinner>(R.id.mcd_spinner)
        spinner.onItemSelectedListener = this
        val categories = applicationContext.resources.getStringArray(R.array.mcd_ovverride)
        val aa = ArrayAdapter(
            this,
            android.R.layout.simple_spinner_item,
            categories
        )
        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner.adapter = aa

        // This listener replaces the activity listener assigned above, so selections in this
        // spinner never reach onItemSelected.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val selectedOption = parent?.getItemAtPosition(position)
                if (selectedOption == categories[MCD_OVERRIDE_NA_POSITION]) {
                    setMcdOverride(MCD_OVERRIDE_NA_POSITION)
                } else if (selectedOption == categories[MCD_OVERRIDE_OFF_POSITION]) {
                    setMcdOverride(MCD_OVERRIDE_OFF_POSITION)
                } else if (selectedOption == categories[MCD_OVERRIDE_ON_POSITION]) {
                    setMcdOverride(MCD_OVERRIDE_ON_POSITION)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
        // Restores the saved state. For example, a stored false selects position 1. Setting the
        // selection can fire the listener, which then writes the same value back.
        spinner.setSelection(getMcdOverride())
    }

    /**
     * Maps the stored nullable Boolean to a spinner position: null to 0, false to 1, true to 2.
     */
    private fun getMcdOverride() : Int {
        return when (SharedPreferencesManager.getInstance(this)
            .getMcdOverrideStatus()) {
            null -> MCD_OVERRIDE_NA_POSITION
            false -> MCD_OVERRIDE_OFF_POSITION
            true -> MCD_OVERRIDE_ON_POSITION
        }
    }

    // MCD override helper function
    internal fun setMcdOverride(spinnerPosition : Int) {
        // Inverse of getMcdOverride. Any position other than on or off, including an unknown one,
        // stores null, which means no override.
        SharedPreferencesManager.getInstance(this)
            .setMcdOverrideStatus( when (spinnerPosition) {
                MCD_OVERRIDE_ON_POSITION -> true
                MCD_OVERRIDE_OFF_POSITION -> false
                else -> null
            })
    }


    /**
     * The field starts with the stored override, or is empty when none is stored. The button saves
     * the text and then hides the keyboard.
     */
    private fun setSyncIntervalOverride() {
        binding.syncIntervalOverrideNumber.setText(getOverridenSyncInterval())
        binding.setSyncButton.setOnClickListener { view ->
            setOverridenSyncInterval(binding.syncIntervalOverrideNumber.text.toString())

            val inputMethodManager: InputMethodManager =
                getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(
                view?.windowToken, 0
            )
        }
        // Returning true consumes every editor action from the keyboard, so pressing its action
        // key does not save. Saving only happens through the button.
        binding.syncIntervalOverrideNumber.setOnEditorActionListener { v, actionId, event ->
            true
        }
    }

    /**
     * These positions must match the order of entries in the mcd_ovverride string array, since
     * both the mapping and the text comparison use them as indices.
     */
    companion object {
        const val MCD_OVERRIDE_NA_POSITION = 0
        const val MCD_OVERRIDE_OFF_POSITION = 1
        const val MCD_OVERRIDE_ON_POSITION = 2
    }

    /**
     * A stored null shows as an empty string rather than the text "null".
     */
    private fun getOverridenSyncInterval(): String {
        return SharedPreferencesManager.getInstance(this)
            .getSyncIntervalOverride().let { it?.toString() ?: "" }
    }

    private fun setOverridenSyncInterval(interval: String?) {
        SharedPreferencesManager.getInstance(this).apply {
            // A null value, the exact text "0" or text that is not a number clears the override.
            // Any other text is parsed as a Long, e.g. "15" is stored as 15.
            if (interval == null || interval == "0" || interval.toLongOrNull() == null) {
                setSyncIntervalOverride(null)
            } else {
                setSyncIntervalOverride(interval.toLong())
            }
        }
    }

    /**
     * Parses the cached token as a signed JWT, verified with an HMAC key made from the
     * application's base64url-encoded signing key, and shows its expiration and "datasets" claim.
     */
    private fun displayToken() {
        val expirationDate = findViewById<TextView>(R.id.token_expiration)
        val tokenDataset = findViewById<TextView>(R.id.token_datasets)
        val expireToken = findViewById<TextView>(R.id.token_expire)
        // Expiring replaces the cached token with an empty string and writes the expired labels
        // directly, without parsing the token again.
        expireToken.setOnClickListener{
            TokenUtils.getInstance(LexiApplication.getApplication()).setCachedToken("")
            expirationDate.text = "Expires At: Expired"
            tokenDataset.text = "Datasets: null"
        }
        val key: SecretKey =
            Keys.hmacShaKeyFor(
                    Decoders.BASE64URL.decode(LexiApplication.getApplication().couchBaseGatewaySigningKey))
        try {
            val jws: Jws<Claims> = Jwts.parser()
                    .setSigningKey(key)
                    .build()
                    .parseClaimsJws(
                            TokenUtils.getInstance(LexiApplication.getApplication()).getCachedToken()
                    )
            expirationDate.text = "Expires At: ${jws.body.expiration}"
            tokenDataset.text = "Datasets: ${jws.body.get("datasets")}"
        } catch (ex: Exception) {
            expirationDate.text = "Expires At: Expired or Invalid Token"
            tokenDataset.text = "Datasets: null"
        }
    }
    /**
     * For SSO users, the details of the last silent call are shown. When no call data is stored,
     * each argument is null and is formatted as the text "null". For other users the section
     * titles are hidden.
     */
    private fun setupSsoInformation() {
        val isSso = sharedPrefs.isSsoUser
        if (isSso) {
            val msalSilentCallData = sharedPrefs.getMsalSilentCallData()

            binding.silentCallTimeTv.text = getString(
                R.string.was_performed_at,
                msalSilentCallData?.performedAt
            )
            binding.lastSilentCallStatusTv.text = getString(
                R.string.status,
                msalSilentCallData?.status?.name
            )
            binding.expiresOnTv.text = getString(
                R.string.expires_on_time,
                msalSilentCallData?.accessTokenExpiration
            )
            binding.msalErrorTv.text = getString(
                R.string.error_msal,
                msalSilentCallData?.error
            )
        } else {
            binding.ssoSectionTitle.visibility = View.GONE
            binding.lastSilentCallTitle.visibility = View.GONE
        }
    }

    /**
     * A null or blank stored error shows fixed status-200 text. Any other stored text is shown
     * exactly as stored. Both the prodlist error and the download error follow this rule.
     */
    private fun setupProdlistErrorInfo() {
        binding.prodlistErrorTv
            .text = sharedPrefs.prodlistError
            .let {
                if (it.isNullOrBlank()) {
                    "Last prodlist request code is 200"
                } else {
                    return@let it
                }
            }
        binding.downloadErrorTv
            .text = sharedPrefs.getDatasetDownloadError()
                .let {
                    if (it.isNullOrBlank()) {
                        "Last download request code is 200"
                    } else {
                        return@let it
                    }
                }
    }
}
