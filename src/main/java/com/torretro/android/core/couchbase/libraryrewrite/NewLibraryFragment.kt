/*
 * Runs the library screen, which has three lists: downloaded datasets, downloaded modules and
 * items available for download. Downloads, cancellations, reordering and deletions go through a
 * view model and two injected managers. onViewCreated sets up, in order, the recycler views, the
 * buttons, the LiveData observers, the application-wide progress listener and an optional offline
 * dialog. The observers then move rows between the lists as downloads finish or deletions land,
 * and show or hide each section. The top button's visible text also serves as state: a tap
 * compares it with the cancel label to choose between cancelling downloads and toggling edit mode,
 * and several observers only switch it to the cancel label while it reads Edit.
 */
package com.torretro.android.core.couchbase.libraryrewrite

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.torretro.android.core.R
import com.torretro.android.core.activity.v2.BaseActivity
import com.torretro.android.core.couchbase.entities.Downloadable
import com.torretro.android.core.couchbase.entities.DownloadableModule
import com.torretro.android.core.couchbase.index.IndexActivity
import com.torretro.android.core.couchbase.library.DatabaseAdapter
import com.torretro.android.core.couchbase.library.DatabaseAdapterItem
import com.torretro.android.core.couchbase.library.DownloadsAdapter
import com.torretro.android.core.couchbase.models.CouchbaseAvailableDatasetModel
import com.torretro.android.core.couchbase.models.CouchbaseDownloadedDatasetModel
import com.torretro.android.core.databinding.FragmentLibraryBinding
import com.torretro.android.core.enums.Module
import com.torretro.android.core.managers.NavigationManager
import com.torretro.android.core.managers.SharedPreferencesManager
import com.torretro.android.core.model.LexiApplication
import com.torretro.android.core.usage.LexiUsageConstants
import com.torretro.android.core.usage.LexiUsageEvents
import com.torretro.android.core.utils.DialogUtils
import com.torretro.android.core.utils.Log
import com.torretro.android.core.utils.addDivider
import com.torretro.android.core.utils.setOnThrottleClickListener
import com.torretro.android.core.views.BaseLexiDialog
import kotlin.properties.Delegates
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

/**
 * Registered with the application as its module progress listener from onViewCreated until
 * onDestroyView, so progress reaches onDownloadProgressUpdated only while a view exists.
 */
class NewLibraryFragment : Fragment(),
    DownloadProgressListener {

    companion object {
        /**
         * Intent extra key. When the host activity's intent holds true for it,
         * checkForOfflineModeDialog removes the extra and shows the dialog once.
         */
        const val SHOW_OFFLINE_MODE_DIALOG = "SHOW_OFFLINE_MODE_DIALOG"
    }

    /**
     * Assigned in onCreateView. The isEditModeEnabled setter and every observer touch it, so none
     * of them may run before the view is inflated.
     */
    private lateinit var binding: FragmentLibraryBinding

    private val newCouchbaseDownloadManager: CouchbaseDownloadManager by inject()
    private val newCouchbaseDeleteManager: CouchbaseDeleteManager by inject()

    /**
     * Each reference keeps only the latest progress dialog. deletingLoadingDialog is dismissed by
     * the deletedDatasets observer, and deleteAllExpiredLoadingDialog by the
     * deleteJobCompleteOrCancelled observer.
     */
    private var deletingLoadingDialog: Dialog? = null
    private var deleteAllExpiredLoadingDialog: Dialog? = null
    private val libraryViewModelFactory: NewLibraryViewModelFactory by inject()

    /**
     * Scoped to this fragment through ViewModelProvider, so the same instance survives view
     * recreation while the fragment lives; created on first access.
     */
    private val viewModel: NewLibraryViewModel by lazy {
        ViewModelProvider(this, libraryViewModelFactory)[NewLibraryViewModel::class.java]
    }
    private val availableForDownloadAdapter: DownloadsAdapter by lazy { DownloadsAdapter() }
    private val downloadedDatasetsAdapter: DatabaseAdapter by lazy { DatabaseAdapter(this, true) }
    private val modulesAdapter: DatabaseAdapter by lazy { DatabaseAdapter(this) }
    /**
     * Taken when the fragment object is constructed; handleStartLoading logs the time elapsed
     * since then as the library load time.
     */
    private val startTime = System.currentTimeMillis()
    /**
     * Delegates.observable runs this callback on every assignment, even when the value does not
     * change. toggleCancelButton(false) relies on this by assigning the property to itself, which
     * re-applies the adapter modes and replaces the cancel label with Edit or Done.
     */
    private var isEditModeEnabled: Boolean by Delegates.observable(false) { _, _, newValue ->
        modulesAdapter.setEditModeEnabled(newValue)
        downloadedDatasetsAdapter.setEditModeEnabled(newValue)

        // hide available downloads section if in edit mode
        changeAvailableDownloadsSectionVisibility(!newValue && !availableForDownloadAdapter.dataSource.isEmpty())

        // Entering edit mode logs a reorder usage event and relabels the button Done; leaving it
        // restores Edit.
        if (newValue) {
            val usage = LexiUsageEvents.globalUsageWithTime(LexiUsageConstants.reorderDatabase)
            (requireActivity().application as LexiApplication).lexiUsageManager.logUsage(usage)
            binding.textViewEdit.setText(R.string.done_button_text)
        } else {
            binding.textViewEdit.setText(R.string.edit_button_text)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        binding = FragmentLibraryBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapters are attached before the observers are registered, so the first replayed
        // LiveData values land in lists that are already bound.
        setUpRecyclerView(view)
        setUpUI()
        setUpLiveDataListeners()
        setUpModuleDownloadListener()
        checkForOfflineModeDialog()
    }

    override fun onDestroyView() {
        // Clears the application-held listener so progress callbacks stop reaching a fragment
        // whose binding belongs to a destroyed view.
        LexiApplication.getApplication().setModuleDownloadProgressListener(null)
        super.onDestroyView()
    }

    private fun setUpModuleDownloadListener() {
        LexiApplication.getApplication().setModuleDownloadProgressListener(this)
    }

    /**
     * Looked up through requireActivity on each read, so reading it while the fragment is detached
     * throws IllegalStateException.
     */
    val sharedPrefs: SharedPreferencesManager
        get() = SharedPreferencesManager.getInstance(requireActivity())


    private fun setUpUI() {
        val sharedPrefs = SharedPreferencesManager.getInstance(requireContext())
        // The upgrade banner shows only on the first setup after the stored version falls below 3;
        // storing 3 at once hides it on later setups. handleStartLoading hides it again once lists
        // load.
        binding.cbUpgradeText.visibility = if (3 > sharedPrefs.getCBVersion()) {
            sharedPrefs.setCBVersion(3)
            View.VISIBLE
        } else {
            View.GONE
        }
        binding.textViewEdit.setOnThrottleClickListener {
            // A tap while the label reads cancel switches it to the canceling label and asks the
            // view model to cancel. The label returns to Edit or Done only when
            // jobCompleteOrCancelled delivers a non-null value.
            if (binding.textViewEdit.text == getText(R.string.cancel_download_button_text)) {
                binding.textViewEdit.text = getText(R.string.canceling_button_text)
                LexiApplication.getApplication().lexiUsageManager.logUsage(LexiUsageEvents.cancelDownloadTapped())

                viewModel.cancelDownloads()
            } else {
                // Any other label, Edit or Done or canceling, toggles edit mode, and the property
                // setter relabels the button.
                isEditModeEnabled = !isEditModeEnabled
            }
        }
        binding.textViewDownloadAll.setOnThrottleClickListener {
            showDownloadAllCheckAlert()
        }

        // show the cancel button if a download is already running
        toggleCancelButtonOnStart()
        showCoachmarkIconDownload()
    }

    private fun toggleCancelButtonOnStart() {
        // Uses the manager's job flags, so a download started before this screen opened still
        // shows the cancel button.
        if (isDownloadingBooksOrModules()) {
            toggleCancelButton(true)
        }
    }

    private fun setUpRecyclerView(rootview: View) {
        setupDownloadedDatasetsSection()
        setupDownloadedModulesSection(rootview)
        setupAvailableForDownloadSection(rootview)
    }

    private fun setupAvailableForDownloadSection(view: View) {
        with(binding) {
            // Each section setup attaches a divider and its adapter, then routes row events back
            // into this fragment.
            recyclerViewAvailableDatasets.addDivider(R.drawable.library_item_divider)
            recyclerViewAvailableDatasets.adapter = availableForDownloadAdapter
            availableForDownloadAdapter.onDownloadItemClickListener = object : DownloadsAdapter.OnDownloadItemClickListener {
                override fun onDownloadItemClick(item: Downloadable) {
                    download(item)
                    // The download coachmark is hidden as soon as any row's download is tapped.
                    binding.couchmarkForDownloadIcon.root.isVisible = false
                }
            }
            availableForDownloadAdapter.onInfoClickListener = object : DownloadsAdapter.OnInfoClickListener {
                override fun onInfoClicked(item: Downloadable) {
                    showInfoDialog(item)
                }
            }
        }
    }

    /**
     * Returns early when isOnlineWithDialog reports offline. Otherwise it shows the cancel label
     * before the busy checks, so the label changes even if the item turns out to be busy already.
     * Datasets go straight to the view model; modules are marked waiting first. An item of any
     * other Downloadable type only changes the label.
     */
    private fun download(item: Downloadable) {
        requireActivity().let {
            if (!LexiApplication.isOnlineWithDialog(it)) return
            toggleCancelButton(true)

            if (item is CouchbaseAvailableDatasetModel && !isDatasetDownloading(item)) {
                val lexiUsageManager = LexiApplication.getApplication().lexiUsageManager
                val prefs = SharedPreferencesManager.getInstance(requireContext())
                lexiUsageManager.logUsage(
                    LexiUsageEvents.downloadFromLibraryTapped(prefs.getDatasetIdForCode(item.code ?: "").toString(), item.code)
                )
                viewModel.downloadDataset(item)
            } else if (item is DownloadableModule && !isModuleDownloading(item)) {
                LexiApplication.getApplication().lexiUsageManager.logUsage(
                    LexiUsageEvents.downloadFromLibraryTapped(
                        item.database.productId.toString(),
                        item.database.productCode
                    )
                )
                // Marks the module waiting before the request so its row changes state at once
                // instead of on the first progress update.
                setItemsToWaiting(listOf(item))
                viewModel.downloadModule(item)
            }
        }
    }

    /**
     * Showing forces the button visible with the cancel label. Hiding does not change visibility:
     * it re-assigns edit mode to itself so the observable callback puts back Edit or Done, and
     * handleEditButtonVisibility keeps deciding visibility.
     */
    private fun toggleCancelButton(show: Boolean) {
        if (show) {
            binding.textViewEdit.visibility = View.VISIBLE
            binding.textViewEdit.setText(R.string.cancel_download_button_text)
        } else {
            isEditModeEnabled = isEditModeEnabled
        }
    }

    /**
     * Drag moves are forwarded as positions to the view model. A swipe-remove asks for
     * confirmation before deleting. Opening an expired row offers deletion, and any other row
     * starts IndexActivity.
     */
    private fun setupDownloadedDatasetsSection() = with(binding) {
        recyclerViewDownloadedDatasets.addDivider(R.drawable.library_item_divider)
        recyclerViewDownloadedDatasets.adapter = downloadedDatasetsAdapter
        downloadedDatasetsAdapter.setOnItemsWereMovedListener(object : DatabaseAdapter.OnItemsWereMovedListener {
            override fun onItemWereMoved(fromPosition: Int, toPosition: Int) {
                viewModel.moveDownloadedDataset(fromPosition, toPosition)
            }
        })
        downloadedDatasetsAdapter.setOnItemRemovedListener(object : DatabaseAdapter.OnItemRemovedListener {
            override fun onItemRemoved(item: DatabaseAdapterItem) {
                showDeleteCheckAlert(item, false)
            }
        })
        downloadedDatasetsAdapter.setOnOpenItemClickListener(object : DatabaseAdapter.OnOpenItemClickListener {
            override fun onOpenItemClick(item: DatabaseAdapterItem) {
                if (item.isExpired == true) {
                    expiredDeleteCheckAlert(item, false)
                } else {
                    // Code and name are asserted non-null, so opening a non-expired row that lacks
                    // either throws NullPointerException.
                    startActivity(
                        IndexActivity.getIntent(
                            activity as Context,
                            item.code!!,
                            item.name!!,
                            item.description
                        )
                    )
                }
            }
        })
        // Runs whenever this list's data changes. It hides the edit button when both downloaded
        // lists are empty and leaves edit mode, since nothing is left to reorder or delete.
        downloadedDatasetsAdapter.setOnDataSourceUpdatedListener { dataSets ->
            handleEditButtonVisibility(modulesAdapter.getDataSource(), dataSets)
            if (downloadedDatasetsAdapter.getDataSource().isEmpty() && modulesAdapter.getDataSource().isEmpty())
                isEditModeEnabled = false
        }
    }

    private fun setUpLiveDataListeners() {
        // For each downloaded module it removes the matching available entry, found by name
        // through the view model. It then shows only modules valid under the current entitlement.
        // A module with a null name throws at the name assertion.
        viewModel.downloadedModuleListLiveData.observe(viewLifecycleOwner) {
            it.forEach { module ->
                viewModel.getModuleFromName(module.name!!)?.let { moduleCompat ->
                    if (availableForDownloadAdapter.dataSource.contains(moduleCompat)) {
                        availableForDownloadAdapter.removeItem(moduleCompat)
                    }
                }
            }
            updateModulesAdapter(it.filter { item -> viewModel.isValidInCurrentEntitlement(item.code) })
        }

        viewModel.availableDatasetsLiveData.observe(viewLifecycleOwner) {
            updateAvailForDownloadAdapter(it)
        }

        viewModel.downloadedDatasetsLiveData.observe(viewLifecycleOwner) {
            // null means empty list
            downloadedDatasetsAdapter.replaceAll(it ?: arrayListOf())
            updateViewAfterDownload()
        }

        // Dataset progress switches the label to cancel only while it reads Edit, so Done in edit
        // mode and the canceling label are never overwritten here.
        newCouchbaseDownloadManager.downloadingDatasets.observe(viewLifecycleOwner, Observer { updatedModel ->
            if (updatedModel.isReplicatingOrUnzipping == true && binding.textViewEdit.text == activity?.resources?.getString(
                    R.string.edit_button_text
                )
            ) {
                binding.textViewEdit.text = activity?.resources?.getString(R.string.cancel_download_button_text)
            }
            availableForDownloadAdapter.updateItemIfContains(updatedModel)

            val canceledErrorMessage = context?.getString(R.string.download_cancelled)
            updatedModel.errorMessage?.let { errorMessage ->
                if (errorMessage == canceledErrorMessage) {
                    // A cancellation is recognised by comparing the update's error text with the
                    // localized download_cancelled string. On a match, every active dataset row in
                    // the adapter is marked cancelled.
                    availableForDownloadAdapter.setActiveDatasetDownloadsToCancel(errorMessage)
                }
            }
        })

        // A finished dataset moves from the available list to the downloaded list as a new model
        // carrying code, name, size and description. Its replication then starts by code.
        newCouchbaseDownloadManager.downloadedDatasets.observe(viewLifecycleOwner, Observer {
            it?.let { model ->
                availableForDownloadAdapter.removeItem(model)
                downloadedDatasetsAdapter.add(
                    CouchbaseDownloadedDatasetModel(
                        code = model.code,
                        name = model.name,
                        size = model.size,
                        description = model.description
                    )
                )

                // move available items whose names are already stored as downloaded into the downloaded list
                val downloadedNames = sharedPrefs.getDownloadedDatasetNames()
                // Reconciles only when the stored names outnumber the downloaded rows. For
                // example, with 5 stored names and 3 rows, every available dataset whose name is
                // stored and whose code is entitled moves across.
                if ((downloadedNames != null) && (downloadedNames.count() > downloadedDatasetsAdapter.getDataSource().count())) {
                    val newLeftOverAvailable =
                        viewModel.availableDatasetsLiveData.value?.filter { it.name in downloadedNames && viewModel.isValidInCurrentEntitlement(it.code) }
                    newLeftOverAvailable?.let {
                        for (newAvailableItemToRemove in it) {
                            availableForDownloadAdapter.removeItem(newAvailableItemToRemove)
                            downloadedDatasetsAdapter.add(
                                CouchbaseDownloadedDatasetModel(
                                    code = newAvailableItemToRemove.code,
                                    name = newAvailableItemToRemove.name,
                                    size = newAvailableItemToRemove.size,
                                    description = newAvailableItemToRemove.description
                                )
                            )
                        }
                    }
                }

                // Refreshes section visibility after all moves, so the empty-state check sees the
                // final lists.
                updateViewAfterDownload()
                viewModel.startSyncingDataset(model.code)
            }
        })

        // After a delete-all, the modules list is emptied, the downloaded datasets section is
        // hidden and the view model reloads the datasets.
        newCouchbaseDeleteManager.deleteAllDatasetsAndModules.observe(viewLifecycleOwner, Observer {
            updateModulesAdapter(emptyList())
            changeDownloadedDatasetsSectionVisibility(false)
            viewModel.getAllDatasets()
        })

        // Removes the deleted dataset from both adapter and view model, hides the section if it is
        // now empty, reloads the datasets and closes the single-delete progress dialog.
        newCouchbaseDeleteManager.deletedDatasets.observe(viewLifecycleOwner, Observer {
            it?.let { model ->
                downloadedDatasetsAdapter.remove(model)
                viewModel.removeDeletedDataset(model)
                changeDownloadedDatasetsSectionVisibility(!downloadedDatasetsAdapter.getDataSource().isEmpty())
                viewModel.getAllDatasets()
                deletingLoadingDialog?.dismiss()
            }
        })

        // Each error string from the view model is shown as a long toast.
        viewModel.errorLiveData.observe(viewLifecycleOwner, Observer {
            Toast.makeText(requireContext(), it, Toast.LENGTH_LONG).show()
        })

        // A module counts as finished at 100 percent unless isUpdating is exactly false. For
        // example, 100 with isUpdating null completes, while 100 with false goes to the else
        // branch. On completion the flags are cleared, the modules reload and the label is
        // restored. In all cases the row is then redrawn.
        viewModel.downloadingModuleLiveData.observe(viewLifecycleOwner, Observer {
            if (it.updatePercentComplete == 100 && it.isUpdating != false) {
                // The online check's Boolean result is discarded here.
                LexiApplication.isOnlineWithDialog(requireActivity())
                it.isWaiting = false
                it.isUpdating = false
                viewModel.refreshDownloadedModules()
                toggleCancelButton(false)
            } else {
                if (binding.textViewEdit.text == activity?.resources?.getString(R.string.edit_button_text)) {
                    toggleCancelButton(true)
                }
            }
            availableForDownloadAdapter.updateItemIfContains(it)
        })

        // Null is ignored. Values are compared with the manager's constants. Any other value is
        // treated as an error message and written into every available row.
        newCouchbaseDownloadManager.jobCompleteOrCancelled.observe(viewLifecycleOwner) {
            if (it == null) return@observe
            // Every non-null result restores the Edit or Done label before the result is handled.
            toggleCancelButton(false)
            when (it) {
                newCouchbaseDownloadManager.DOWNLOAD_COMPLETE_DATASETS -> {
                    Log.i("Couchbase Datasets", "download completed")
                }
                newCouchbaseDownloadManager.DOWNLOAD_COMPLETE_MODULES -> {
                    Log.i("Modules", "download completed")
                }
                newCouchbaseDownloadManager.DOWNLOAD_ALL_CANCELLED -> {
                    // Only a cancel-all resets every available row and writes the cancelled
                    // message into it; single-kind cancellations just show a toast.
                    resetAvailableList(activity?.resources?.getString(R.string.download_cancelled))
                }
                newCouchbaseDownloadManager.DOWNLOAD_DATASETS_CANCELLED -> {
                    showDownloadCancelledToast()
                }
                newCouchbaseDownloadManager.DOWNLOAD_MODULES_CANCELLED -> {
                    showDownloadCancelledToast()
                }
                newCouchbaseDownloadManager.REPLICATION_CANCELLED -> {
                    showDownloadCancelledToast()
                }
                newCouchbaseDownloadManager.REPLICATION_COMPLETE -> {}
                // An invalid entitlement triggers a product list refresh instead of a row reset.
                newCouchbaseDownloadManager.INVALID_ENTITLEMENT -> {
                    confirmAndFetchEntitlements()
                }
                else -> resetAvailableList(it)
            }
        }

        // Any emitted value, null included, dismisses the delete-all progress dialog.
        newCouchbaseDeleteManager.deleteJobCompleteOrCancelled.observe(viewLifecycleOwner) {
            deleteAllExpiredLoadingDialog?.dismiss()
        }
    }

    /**
     * Only when the refreshed entitlements are valid does it reload account info and continue
     * through the post-login navigation; otherwise nothing happens.
     */
    private fun confirmAndFetchEntitlements() {
        viewModel.fetchProdList { entitlementsValid ->
            if (entitlementsValid) {
                viewModel.getAccountInfo()
                NavigationManager.continueToMainAfterLogin(requireActivity())
            }
        }
    }

    private fun showDownloadCancelledToast() {
        Toast.makeText(requireContext(), R.string.download_cancelled, Toast.LENGTH_LONG).show()
    }

    /**
     * The header and the list hide together when there are no modules; the adapter is updated
     * either way, so its data always matches the list given.
     */
    private fun updateModulesAdapter(list: List<DatabaseAdapterItem>) = with(binding) {
        if (list.isEmpty()) {
            binding.textViewModules.visibility = View.GONE
            binding.recyclerViewModules.visibility = View.GONE
        } else {
            binding.textViewModules.visibility = View.VISIBLE
            binding.recyclerViewModules.visibility = View.VISIBLE
        }
        modulesAdapter.update(list)
    }

    /**
     * Orders rows by their code's position in the view model's product code list. A code missing
     * from that list gets index -1 and sorts first. For example, codes [B, A] and rows [A, C, B]
     * give C, B, A. sortedBy is stable, and every item must be a CouchbaseAvailableDatasetModel or
     * the cast throws ClassCastException.
     */
    private fun updateAvailForDownloadAdapter(list: List<Downloadable>?) = with(binding) {
        val productCodesList = viewModel.getProdListCodes()
        val orderedListToDownload = list?.sortedBy {
            productCodesList.indexOf(
                (it as CouchbaseAvailableDatasetModel).code
            )
        }
        // A null list becomes an empty list, so the UI steps below always get a non-null list.
        val sortedListToDownload = arrayListOf<Downloadable>()
        orderedListToDownload?.let { sortedListToDownload.addAll(it) }
        // Dispatchers.Main posts this block instead of running it inline, so it runs after the
        // current observer callback returns. Because it runs in the view model's scope, it is not
        // tied to the view lifecycle.
        viewModel.viewModelScope.launch(Dispatchers.Main) {
            changeAvailableDownloadsSectionVisibility(!sortedListToDownload.isNullOrEmpty() && !isEditModeEnabled)

            availableForDownloadAdapter.update(sortedListToDownload)
            // While the dataset job runs, every idle row is marked waiting; otherwise only modules
            // still in the application's queue are.
            if (newCouchbaseDownloadManager.isDownloadDatasetsJobActive) {
                setItemsToWaiting()
            } else {
                val queuedModules = LexiApplication.getApplication().getQueuedModules()

                queuedModules?.let { modules ->
                    if (modules.isNotEmpty()) {
                        setItemsToWaiting(modules)
                    }
                }
            }

            // Runs last, so the empty check and the intent-driven downloads see the freshly sorted
            // adapter.
            handleStartLoading(sortedListToDownload)
        }
    }

    private fun updateViewAfterDownload() {
        // Recomputes both section visibilities and the empty state from the current adapter
        // contents.
        changeAvailableDownloadsSectionVisibility(!availableForDownloadAdapter.dataSource.isEmpty())
        changeDownloadedDatasetsSectionVisibility(!downloadedDatasetsAdapter.getDataSource().isEmpty())
        changeNoDatabasesVisibility()
    }

    /**
     * The empty message shows only when all three lists are empty.
     */
    private fun changeNoDatabasesVisibility() {
        if (downloadedDatasetsAdapter.getDataSource().isEmpty() &&
            modulesAdapter.getDataSource().isEmpty() &&
            availableForDownloadAdapter.dataSource.isEmpty()
        ) {
            binding.noDatabases.visibility = View.VISIBLE
        } else {
            binding.noDatabases.visibility = View.GONE
        }
    }

    /**
     * The top divider is also toggled by changeDownloadedDatasetsSectionVisibility, so whichever
     * of the two runs last decides whether it shows.
     */
    internal fun changeAvailableDownloadsSectionVisibility(isVisible: Boolean) = with(binding) {
        if (isVisible) {
            textViewAvailableDownloads.visibility = View.VISIBLE
            recyclerViewAvailableDatasets.visibility = View.VISIBLE
            textViewDownloadAll.visibility = View.VISIBLE
            viewLibraryTopDivider.visibility = View.VISIBLE
        } else {
            textViewAvailableDownloads.visibility = View.GONE
            recyclerViewAvailableDatasets.visibility = View.GONE
            textViewDownloadAll.visibility = View.GONE
            viewLibraryTopDivider.visibility = View.GONE
        }
    }

    private fun changeDownloadedDatasetsSectionVisibility(isVisible: Boolean) = with(binding) {
        if (isVisible) {
            textViewDownloadedDatasets.visibility = View.VISIBLE
            recyclerViewDownloadedDatasets.visibility = View.VISIBLE
            viewLibraryTopDivider.visibility = View.VISIBLE
        } else {
            textViewDownloadedDatasets.visibility = View.GONE
            recyclerViewDownloadedDatasets.visibility = View.GONE
            viewLibraryTopDivider.visibility = View.GONE
        }
    }

    private fun handleEditButtonVisibility(
        modules: List<DatabaseAdapterItem>,
        datasets: List<DatabaseAdapterItem>
    ) = with(binding) {
        // Only downloaded modules and datasets count; available items alone never show the edit
        // button.
        textViewEdit.visibility = if (modules.isEmpty() && datasets.isEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * Download-all starts only when the device is online, no manager job is active and no dataset
     * row is replicating; otherwise a wait toast shows. On confirm, modules download first, then
     * every available dataset not already downloaded. Any other button just closes the dialog.
     */
    private fun showDownloadAllCheckAlert() {
        if (!LexiApplication.isOnlineWithDialog(requireActivity())) return
        if (!isDownloadingBooksOrModules() && !isReplicatingDatasets()) {
            DialogUtils(requireActivity()).showDownloadAllDialog { dialogInterface, which ->
                when (which) {
                    DialogInterface.BUTTON_POSITIVE -> {
                        setItemsToWaiting()
                        toggleCancelButton(true)
                        viewModel.downloadAllModules()
                        viewModel.availableDatasetsLiveData.value?.let { listOfDatasets ->
                            val filteredDatasets =
                                listOfDatasets.filter { dataset ->
                                    downloadedDatasetsAdapter.getDataSource().map { it.name }
                                        .contains(dataset.name).not()
                                }.toList()
                            viewModel.downloadAllDatasets(filteredDatasets)
                        }
                    }
                }
                dialogInterface.dismiss()
            }
        } else {
            Toast.makeText(requireContext(), R.string.wait_until_finish, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The host activity must be a BaseActivity or the cast throws. The positive button deletes
     * this item, the negative button deletes every expired item, and the dialog is closed after
     * either choice.
     */
    private fun expiredDeleteCheckAlert(item: DatabaseAdapterItem, isModule: Boolean) {
        (activity as BaseActivity).showExpiredDatasetorModuleAlert(
            name = item.name,
            isModule = isModule,
            datasetCode = item.code
        ) { dialogInterface, which ->
            when (which) {
                // delete single
                DialogInterface.BUTTON_POSITIVE -> deleteSingleExpiredItem(item, isModule)

                //delete all
                DialogInterface.BUTTON_NEGATIVE -> deleteAllExpiredItems()
            }
            dialogInterface.dismiss()
        }
    }

    /**
     * Only dataset deletion shows a progress dialog, because only the deletedDatasets observer
     * dismisses deletingLoadingDialog.
     */
    private fun deleteSingleExpiredItem(item: DatabaseAdapterItem, isModule: Boolean) {
        if (isModule) {
            viewModel.deleteModule(item)
        } else {
            deletingLoadingDialog = DialogUtils.getDeleteProgressDialog(requireActivity())
            viewModel.deleteDataset(item)
        }
    }

    /**
     * The expired items are read from both adapters at call time. The progress dialog stays until
     * deleteJobCompleteOrCancelled emits.
     */
    private fun deleteAllExpiredItems() {
        deleteAllExpiredLoadingDialog = DialogUtils.getDeleteProgressDialog(requireActivity())

        val expiredModules = modulesAdapter.getDataSource().filter { it.isExpired == true }
        val expiredDatasets = downloadedDatasetsAdapter.getDataSource().filter { it.isExpired == true }
        viewModel.deleteModulesAndDatasets(
            modules = expiredModules,
            datasets = expiredDatasets
        )
    }

    /**
     * With a non-empty list, each named item is resolved through the view model's module lookup,
     * and that module object is marked waiting unless it is updating. Unnamed or unresolved items
     * are left as they are. With the default empty list, every available row that is not updating
     * or replicating is marked. Either way the whole adapter is redrawn.
     */
    private fun setItemsToWaiting(downloadableList: List<Downloadable> = listOf()) {
        if (downloadableList.isNotEmpty()) {
            downloadableList.forEach {
                it.name?.let { name ->
                    viewModel.getModuleFromName(name)?.let { module ->
                        if (module.isUpdating != true) {
                            module.isWaiting = true
                            module.errorMessage = null
                        }
                    }
                }
            }
        } else {
            availableForDownloadAdapter.dataSource.forEach {
                if (it.isUpdating != true && it.isReplicatingOrUnzipping != true) {
                    it.isWaiting = true
                    it.errorMessage = null
                }
            }
        }
        availableForDownloadAdapter.notifyDataSetChanged()
    }

    /**
     * Clears every row's progress and flags. With the default null, it also clears every row's
     * error text; otherwise it writes the given message into every row.
     */
    private fun resetAvailableList(errorMessage: String? = null) {
        availableForDownloadAdapter.dataSource.forEach {
            it.updatePercentComplete = null
            it.isUpdating = false
            it.isReplicatingOrUnzipping = false
            it.isWaiting = false
            it.errorMessage = errorMessage
        }
        availableForDownloadAdapter.notifyDataSetChanged()
    }

    /**
     * Returns true at the first dataset row that is replicating or unzipping; module rows are
     * ignored.
     */
    private fun isReplicatingDatasets(): Boolean {
        availableForDownloadAdapter.dataSource.forEach {
            if (it is CouchbaseAvailableDatasetModel && it.isReplicatingOrUnzipping == true) {
                return true
            }
        }
        return false
    }

    /**
     * The module flag chooses the delete call; only the dataset path opens a progress dialog, and
     * the dialog is closed after either button.
     */
    private fun showDeleteCheckAlert(item: DatabaseAdapterItem, module: Boolean) {
        DialogUtils.showDeleteDialog(requireActivity()) { dialogInterface, which ->
            when (which) {
                DialogInterface.BUTTON_POSITIVE -> {
                    if (module) {
                        viewModel.deleteModule(item)
                    } else {
                        deletingLoadingDialog = DialogUtils.getDeleteProgressDialog(requireActivity())
                        viewModel.deleteDataset(item)
                    }
                }
            }
            dialogInterface.dismiss()
        }
    }

    /**
     * Load time is logged only while the spinner is still visible, so only the first call logs it.
     * Intent extras are read only when some list has rows. A dataset code extra starts that
     * dataset's download or shows a no-access alert. A download-all extra equal to "true" opens
     * the download-all prompt.
     */
    private fun handleStartLoading(availableDownloads: List<Downloadable>) {
        with(binding) {
            if (binding.loaingProgress.isVisible) {
                LexiApplication.getApplication().lexiUsageManager.logUsage(
                    LexiUsageEvents.libraryLoaded(
                        System.currentTimeMillis() - startTime
                    )
                )
            }
            binding.loaingProgress.isVisible = false
            binding.cbUpgradeText.isVisible = false
            if (availableDownloads.isEmpty() && modulesAdapter.getDataSource().isEmpty() && downloadedDatasetsAdapter.getDataSource().isEmpty()) {
                noDatabases.isVisible = true
                // Returning here skips removeStringsFromIntent, so the extras stay in the intent
                // for a later call.
                return
            }
            val datasetCodeToDownload = getStringFromIntentOrNull("DATA_SET_CODE_FOR_LOADING")

            datasetCodeToDownload?.let { dataSetCode ->
                val searchDataset =
                    availableDownloads.firstOrNull { it is CouchbaseAvailableDatasetModel && it.code == dataSetCode }
                if (searchDataset != null) {
                    viewModel.downloadDataset(searchDataset)
                } else {
                    showOkAlert(R.string.no_access_to_dataset)
                }
            }
            val justLoggedIn = getStringFromIntentOrNull("LAUNCH_WITH_DOWNLOAD_ALL")
            if (justLoggedIn != null && justLoggedIn == "true") {
                showDownloadAllCheckAlert()
            }
            // Runs after both extras are handled, so a later reload does not repeat the download
            // or the prompt.
            removeStringsFromIntent()
        }
    }

    private fun removeStringsFromIntent() {
        // The Bundle? cast selects the Bundle overload of replaceExtras; passing null drops every
        // extra, not only the two keys read above.
        activity?.intent?.replaceExtras(null as Bundle?)
    }

    private fun getStringFromIntentOrNull(key: String): String? {
        val bundle = activity?.intent?.extras
        // Returns null when there is no activity, intent or extras, or when the key is absent.
        return if (bundle?.containsKey(key) == true) bundle.getString(key) else null
    }

    /**
     * The OK handler is empty; AlertDialog closes itself when a button is pressed.
     */
    private fun showOkAlert(message: Int) {
        AlertDialog.Builder(requireActivity())
            .setMessage(message)
            .setPositiveButton(android.R.string.ok) { _, _ ->
            }
            .show()
    }

    /**
     * A dataset is busy only while updating or waiting; replicating or unzipping does not count
     * here. A busy dataset shows a toast.
     */
    private fun isDatasetDownloading(item: Downloadable): Boolean {
        if (item.isUpdating == true || item.isWaiting == true) {
            Toast.makeText(requireContext(), R.string.download_in_progress, Toast.LENGTH_SHORT).show()
            return true
        }
        return false
    }

    /**
     * True while any of the three manager jobs is active.
     */
    private fun isDownloadingBooksOrModules(): Boolean {
        return newCouchbaseDownloadManager.isDownloadDatasetsJobActive || newCouchbaseDownloadManager.isDownloadItemJobActive || newCouchbaseDownloadManager.isDownloadModuleJobActive
    }

    /**
     * A busy module row shows a toast and returns true. If the module job is running, the module
     * is queued once, marked waiting and redrawn, and true is returned so download() does not
     * start it now. The cast is safe because download() calls this only after its is-check.
     */
    private fun isModuleDownloading(item: Downloadable): Boolean {
        if (item.isUpdating == true || item.isReplicatingOrUnzipping == true || item.isWaiting == true) {
            Toast.makeText(requireContext(), R.string.download_in_progress, Toast.LENGTH_SHORT).show()
            return true
        } else if (newCouchbaseDownloadManager.isDownloadModuleJobActive) {
            val queuedModules = LexiApplication.getApplication().getQueuedModules()

            val module = item as DownloadableModule
            // queue the module so it is shown as waiting
            if (!queuedModules.contains(module)) {
                LexiApplication.getApplication().getQueuedModules().add(module)
            }

            module.isWaiting = true

            availableForDownloadAdapter.notifyDataSetChanged()

            return true
        }
        return false
    }

    /**
     * A null name or description is passed as an empty string. The sheet's download button starts
     * the download first, then marks the item waiting.
     */
    private fun showInfoDialog(downloadableItem: Downloadable) {
        val datasetName = downloadableItem.name ?: ""
        val datasetDescription = downloadableItem.description ?: ""

        DatasetInfoBottomSheetFragment.newInstance(datasetName, datasetDescription)
            .setOnDownloadClickedListener {
                download(downloadableItem)
                setItemsToWaiting(listOf(downloadableItem))
            }
            .show(childFragmentManager, "DatasetInfoBottomSheet")
    }

    /**
     * The coachmark shows at most once, and only if the view model already holds a non-empty
     * downloaded list at setup. When that value is null or empty, nothing is stored, so a later
     * setup tries again.
     */
    private fun showCoachmarkIconDownload() = with(binding) {
        val sharedPrefs = SharedPreferencesManager.getInstance(requireActivity())
        if (!sharedPrefs.wasCoachmarkIconDownloadShown()) {
            viewModel.downloadedDatasetsLiveData.value?.let { downloadedDatasets ->
                if (downloadedDatasets.isNotEmpty()) {
                    couchmarkForDownloadIcon.root.isVisible = true
                    sharedPrefs.setCoachmarkIconDownloadShown()
                }
            }
        }
    }

    /**
     * Progress from the application is passed straight to the view model with the database name,
     * percent and process text.
     */
    override fun onDownloadProgressUpdated(databaseName: String, percent: Int, process: String) {
        viewModel.showModuleProgress(databaseName, percent, process)
    }

    /**
     * The extra is removed before the dialog is built, so recreating the view does not show the
     * dialog again.
     */
    private fun checkForOfflineModeDialog() {
        val activity = requireActivity()
        val context = requireContext()
        if (activity.intent?.getBooleanExtra(SHOW_OFFLINE_MODE_DIALOG, false) == true) {
            activity.intent?.removeExtra(SHOW_OFFLINE_MODE_DIALOG)

            val dialog = BaseLexiDialog.newInstance(
                context.getString(R.string.offline_mode_title),
                context.getString(R.string.offline_mode_message),
                context.getString(R.string.ok),
                true,
                android.view.Gravity.CENTER,
            ) {
                // No positive button action needed
            }

            dialog.show(childFragmentManager, "OfflineModeDialog")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // LiveData keeps its last value and replays it to new observers. Posting null here stops a
        // later fragment instance from re-adding, re-deleting or re-handling an old result. The
        // deleted, downloaded and job observers skip null.
        newCouchbaseDeleteManager.deletedDatasets.postValue(null)
        newCouchbaseDownloadManager.downloadedDatasets.postValue(null)
        newCouchbaseDownloadManager.jobCompleteOrCancelled.postValue(null)
    }

    /**
     * Modules load through refreshDownloadedModules before the observers attach. LiveData hands
     * its latest value to the observer when it attaches, so the first result is not lost.
     */
    private fun setupDownloadedModulesSection(view: View) {
        with(binding) {
            recyclerViewModules.addDivider(R.drawable.library_item_divider)
            recyclerViewModules.adapter = modulesAdapter
            modulesAdapter.setOnItemRemovedListener(object : DatabaseAdapter.OnItemRemovedListener {
                override fun onItemRemoved(item: DatabaseAdapterItem) {
                    showDeleteCheckAlert(item, true)
                }
            })
            modulesAdapter.setOnOpenItemClickListener(object : DatabaseAdapter.OnOpenItemClickListener {
                override fun onOpenItemClick(item: DatabaseAdapterItem) {
                    // Opening an expired module offers deletion instead of the module. A module is
                    // matched to its screen by display name, as the view model matches them.
                    if (item.isExpired == true) {
                        expiredDeleteCheckAlert(item, true)
                    } else {
                        Module.values().firstOrNull { it.displayName == item.name }?.let {
                            NavigationManager.goToModule(requireActivity(), it)
                        }
                    }
                }
            })
            // Mirrors the datasets listener: the edit button and edit mode follow whether either
            // downloaded list still has rows.
            modulesAdapter.setOnDataSourceUpdatedListener { modules ->
                handleEditButtonVisibility(modules, downloadedDatasetsAdapter.getDataSource())
                if (downloadedDatasetsAdapter.getDataSource().isEmpty() && modulesAdapter.getDataSource().isEmpty())
                    isEditModeEnabled = false
            }
        }
        viewModel.refreshDownloadedModules()
    }

}
