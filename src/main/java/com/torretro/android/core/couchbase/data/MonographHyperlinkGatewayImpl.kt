/*
 * Routes links tapped inside a monograph's HTML to a matching screen, dialog or audio playback.
 * handleLink parses the URL into a LexiAppAction and dispatches on its action type. Each handler
 * then starts an activity, shows an AlertDialog, plays audio, or adds an item to the IV
 * compatibility analysis selection. Index, document and audio handling branch on
 * LexiApplication.isOnline(): online paths look datasets up among the account's library databases,
 * and offline paths read local documents through dataSource or documentRepository. Dialogs are
 * posted to the main thread because handlers may run on background coroutines, and links inside
 * dialog web views re-enter handleLink.
 */
package com.torretro.android.core.couchbase.data

import android.content.Intent
import android.media.MediaPlayer
import android.view.LayoutInflater
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.text.HtmlCompat
import com.couchbase.lite.ResultSet
import com.google.gson.Gson
import com.torretro.android.core.R
import com.torretro.android.core.activity.IVCompatActivity
import com.torretro.android.core.activity.MonographActivity
import com.torretro.android.core.activity.ondemand.DatabasesActivity
import com.torretro.android.core.couchbase.data.model.LexiIndexDocument
import com.torretro.android.core.couchbase.data.model.LexiMonograph
import com.torretro.android.core.couchbase.data.model.getProdListInfo
import com.torretro.android.core.couchbase.indexItem.IndexItemActivity
import com.torretro.android.core.couchbase.library.LibraryActivity
import com.torretro.android.core.couchbase.monograph.LexiAppAction
import com.torretro.android.core.couchbase.monograph.LexiAppAction.ActionType
import com.torretro.android.core.couchbase.monograph.MonographHtmlTemplate
import com.torretro.android.core.dao.AccountManager
import com.torretro.android.core.dao.Database
import com.torretro.android.core.data.LexiMonographMediaRepository
import com.torretro.android.core.databinding.AdrDialogTitleBinding
import com.torretro.android.core.databinding.MonographReferencesDialogWindowBinding
import com.torretro.android.core.enums.Module
import com.torretro.android.core.managers.NavigationManager
import com.torretro.android.core.managers.SharedPreferencesManager
import com.torretro.android.core.model.LexiApplication
import com.torretro.android.core.model.analysis.AnalysisItem
import com.torretro.android.core.usage.LexiUsageConstants
import com.torretro.android.core.usage.LexiUsageEvents
import com.torretro.android.core.utils.ActivityUtils
import com.torretro.android.core.utils.DialogFactory
import com.torretro.android.core.utils.UpdatableDatabaseUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The activity is the context for every intent, string lookup and dialog. The repositories and
 * dataSource supply monographs, index documents, search results and audio, and accountManager
 * supplies the datasets and databases the user can open.
 */
class MonographHyperlinkGatewayImpl(
        private val activity: AppCompatActivity,
        private val sharedPreferencesManager: SharedPreferencesManager,
        private val dataSource: LexiDataSource<ResultSet>,
        private val documentRepository: DocumentRepository,
        private val accountManager: AccountManager,
        private val lexiMonographMediaRepository: LexiMonographMediaRepository
    ) : MonographHyperlinkGateway {
    /**
     * Returns false for UNKNOWN actions and whenever a handler declines, for example when a
     * required field is missing. Search and document links always return true, even when nothing
     * is opened.
     */
    override suspend fun handleLink(url: String, monograph: LexiMonograph): Boolean {
        val lexiAppAction = LexiAppAction(url, sharedPreferencesManager)
        return when (lexiAppAction.actionType) {
            ActionType.SEARCH -> handleSearch(lexiAppAction, monograph)
            ActionType.DOCUMENT -> handleDocument(lexiAppAction, monograph)
            ActionType.AUDIO -> handleAudio(lexiAppAction, monograph)
            ActionType.REFERENCES -> handleReferences(lexiAppAction, monograph)
            ActionType.CALCULATOR -> handleCalculator(lexiAppAction, monograph)
            ActionType.INDEX -> handleIndex(lexiAppAction, monograph)
            ActionType.MODAL_CONTENT -> handleModalContent(lexiAppAction, monograph)
            ActionType.IV_COMPATIBILITY -> handleIVCompatibility(lexiAppAction, monograph)
            ActionType.UNKNOWN -> false
        }
    }

    /**
     * Online, the index opens through DatasetsActivity on demand; offline, it is read from the
     * locally stored index document.
     */
    private fun handleIndex(lexiAppAction: LexiAppAction, monograph: LexiMonograph): Boolean {
        return if (LexiApplication.isOnline()) {
            handleIndexOnDemand(lexiAppAction)
        } else {
            handleIndexOffline(lexiAppAction, monograph)
        }
    }

    /**
     * Matches the link's value against product ids as strings and against product codes. For
     * example, "123" matching product id 123 passes 123 as an Int, while "ABC" matching a code
     * passes the string. The Int overload is only taken after an id match, so toInt gets a numeric
     * string.
     */
    private fun handleIndexOnDemand(lexiAppAction: LexiAppAction): Boolean {
        val datasetCodeOrId = lexiAppAction.datasetIdOrCode
        // Expired modules are removed before matching, so a link to an expired dataset gets the
        // no-access alert here.
        val databases = UpdatableDatabaseUtils.removeExpiredModules(accountManager.allDatabasesInLibraryModule)
        val datasetById = databases.find{ it.getProductId().toString() == datasetCodeOrId}
        val datasetByCode = databases.find{ it.getProductCode() == datasetCodeOrId}
        if (datasetById == null && datasetByCode == null) {
            showAlert(activity.getString(R.string.no_access_to_dataset))
            return false
        }
        val intent = if(datasetById != null) {
            DatabasesActivity.getIntent(activity, datasetCodeOrId?.toInt(), lexiAppAction.indexId, lexiAppAction.indexTitle)
        } else {
            DatabasesActivity.getIntent(activity, datasetCodeOrId, lexiAppAction.indexId, lexiAppAction.indexTitle)
        }
        activity.startActivity(intent)

        return true
    }

    private fun handleIndexOffline(
        lexiAppAction: LexiAppAction,
        monograph: LexiMonograph,
    ): Boolean {
        // The lookup runs in a background coroutine, so this method returns true before the item
        // is found; a miss is reported later through an alert.
        GlobalScope.launch(Dispatchers.Default) {
            // With dataset code "ABC" and index id "7" the document id is "lexi-index::ABC::7".
            val indexDocumentId = "lexi-index::${monograph.datasetCode}::${lexiAppAction.indexId}"
            val indexDocument = LexiIndexDocument(dataSource.getDocument(indexDocumentId))
            var indexItemFound = false

            // Only the first item whose name equals the link's index title is used. It is
            // serialized with Gson for IndexItemActivity, and return@launch stops the scan so at
            // most one activity starts.
            indexDocument?.content?.sections?.forEach { section ->
                section?.items?.forEach { item ->
                    if (item?.name == lexiAppAction.indexTitle) {
                        indexItemFound = true
                        val gsonItem = Gson().toJson(item)
                        val datasetCode = monograph.datasetCode ?: ""
                        val datasetName = monograph.datasetTitle ?: ""
                        val indexTypeId = lexiAppAction.indexId ?: ""
                        val indexTitle = lexiAppAction.indexTitle ?: ""
                        val intent = IndexItemActivity.getIntent(
                            activity, datasetCode,
                            datasetName, indexTypeId,
                            indexTitle, gsonItem
                        )
                        activity.startActivity(intent)
                        return@launch
                    }
                }
            }
            // Reached only when no item matched; showAlert posts to the UI thread because this
            // code runs on Dispatchers.Default.
            if (!indexItemFound) {
                showAlert(activity.getString(R.string.sorry_try_again_later))
            }

        }
        return true
    }


    /**
     * The usage event is logged before contentId is checked, so it is recorded even when the
     * method returns false.
     */
    private fun handleCalculator(lexiAppAction: LexiAppAction, monograph: LexiMonograph): Boolean {
        val datasetCode = monograph.datasetCode ?: ""
        val datasetId = SharedPreferencesManager.getInstance(activity).getDatasetIdForCode(datasetCode)
        val logUsage = LexiUsageEvents.basicDocUsage(
            "lmo-mono-calculations",
            monograph.id.toString(),
            datasetId.toString(),
            datasetCode
        )
        (activity.application as LexiApplication).getLexiUsageManager().logUsage(logUsage)
        val contentId = lexiAppAction.contentId ?: return false

        // With a calculator database present, contentId must be numeric because toInt throws
        // otherwise. Without that database the user is sent to the Calculator module instead.
        val databaseCalculator = accountManager.calcDatabase
        if (databaseCalculator != null && databaseCalculator.exists()) {
            val document = databaseCalculator.getDocument(contentId.toInt())
            // The timestamp is the key that links the document stored by setSelectedDocument to
            // the one MonographActivity reads from the intent bundle.
            val uuid = System.currentTimeMillis()
            ActivityUtils.setSelectedDocument(activity, uuid, document)
            val intent = MonographActivity.intentWithBundle(activity, uuid, "")
            activity.startActivity(intent)
        } else {
            NavigationManager.goToModule(activity, Module.Calculator)
        }
        return true
    }

    /**
     * The wrapped HTML is loaded into a WebView that lives inside a dialog. The dialog is only
     * shown once the page has finished loading, so it never appears empty.
     */
    private suspend fun handleReferences(lexiAppAction: LexiAppAction, monograph:LexiMonograph): Boolean {
        val html = lexiAppAction.html ?: return false
        val document = MonographHtmlTemplate(html, activity).html()
        // withContext is used to avoid showing dialogs and windows outside of the UI thread
        withContext(Dispatchers.Main){
            val binding = MonographReferencesDialogWindowBinding.inflate(LayoutInflater.from(activity))
            val monographWebViewSettings = binding.webViewMonographReferences.settings
            monographWebViewSettings.apply {
                       loadsImagesAutomatically = true
                       javaScriptEnabled = true
                       builtInZoomControls = true
                       displayZoomControls = false
                   }
            // onPageFinished can fire more than once for a load; this flag makes sure only one
            // dialog is shown.
            var singleLoad = false
            binding.webViewMonographReferences.webViewClient = object : WebViewClient() {
               // Returning true keeps the WebView from navigating itself. Links starting with
               // "lexicomp" re-enter handleLink on a background coroutine, and every other
               // non-null URL goes through the external link dialog.
               override fun shouldOverrideUrlLoading(
                   view: WebView,
                   url: String?
               ): Boolean {
                   if (url?.startsWith("lexicomp") == true) {
                       GlobalScope.launch(Dispatchers.Default) {
                           handleLink(url, monograph)
                       }
                   } else if (url != null) {
                       DialogFactory.externalLinkDialogOpenDialog(activity, url)
                   }
                   return true
               }

                override fun onPageFinished(view: WebView, url: String?) {
                    if (!singleLoad) {
                        singleLoad = true
                        AlertDialog.Builder(activity)
                                .setTitle(R.string.references)
                                .setView(binding.root)
                                .setPositiveButton(android.R.string.ok) { dialog, _ ->
                                    dialog.dismiss()
                                }
                                .show()
                    }
                    super.onPageFinished(view, url)
                }
            }
            // The HTML string is loaded with a null base URL.
            binding.webViewMonographReferences.loadDataWithBaseURL(null, document, "text/html", "utf-8", null)
        }
        return true
    }

    /**
     * Works like handleReferences, but the dialog has a custom title parsed as HTML from the
     * action's title and no OK button. Tapping the title or the close view dismisses it.
     */
    private suspend fun handleModalContent(lexiAppAction: LexiAppAction, monograph:LexiMonograph): Boolean {
        val html = lexiAppAction.html ?: return false
        val document = MonographHtmlTemplate(html, activity).html()
        withContext(Dispatchers.Main) {
            val binding = MonographReferencesDialogWindowBinding.inflate(LayoutInflater.from(activity))
            val monographWebViewSettings = binding.webViewMonographReferences.settings
            monographWebViewSettings.apply {
                       loadsImagesAutomatically = true
                       javaScriptEnabled = true
                       builtInZoomControls = true
                       displayZoomControls = false
                   }
            var singleLoad = false
            binding.webViewMonographReferences.webViewClient = object : WebViewClient() {
               override fun shouldOverrideUrlLoading(
                   view: WebView,
                   url: String?
               ): Boolean {
                   if (url?.startsWith("lexicomp") == true) {
                       GlobalScope.launch(Dispatchers.Default) {
                           handleLink(url, monograph)
                       }
                   } else if (url != null) {
                       DialogFactory.externalLinkDialogOpenDialog(activity, url)
                   }
                   return true
               }

                override fun onPageFinished(view: WebView, url: String?) {
                    if (!singleLoad) {
                        singleLoad = true
                        val bindingTitle = AdrDialogTitleBinding.inflate(LayoutInflater.from(activity))
                        bindingTitle.adrTitle.text = lexiAppAction.title?.let { HtmlCompat.fromHtml(it, HtmlCompat.FROM_HTML_MODE_LEGACY) }
                        // The dialog reference is kept so the title and close listeners attached
                        // after show() can dismiss it.
                        val dialog = AlertDialog.Builder(activity)
                            .setCustomTitle(bindingTitle.root)
                            .setView(binding.root)
                        .show()
                        bindingTitle.adrTitle.setOnClickListener {
                            dialog.dismiss()
                        }

                        bindingTitle.adrClose.setOnClickListener {
                            dialog.dismiss()
                        }
                    }
                    super.onPageFinished(view, url)
                }
            }
            binding.webViewMonographReferences.loadDataWithBaseURL(null, document, "text/html", "utf-8", null)
        }
        return true
    }

    /**
     * A content id takes precedence over a global id, and both need a dataset code or id. If
     * neither pair is complete, nothing is opened, yet true is still returned.
     */
    private suspend fun handleDocument(
        lexiAppAction: LexiAppAction,
        monograph: LexiMonograph?
    ): Boolean {
        val contentId = lexiAppAction.contentId
        val globalId = lexiAppAction.globalId
        val datasetCodeOrId = lexiAppAction.datasetIdOrCode
        when {
            contentId != null && datasetCodeOrId != null -> {
                if (LexiApplication.isOnline()) {
                    handleDocumentWithContentIdOnDemand(contentId, datasetCodeOrId)
                } else {
                    handleDocumentWithContentId(contentId, datasetCodeOrId)
                }
            }
            globalId != null && datasetCodeOrId != null -> {
                handleDocumentWithGlobalId(globalId, datasetCodeOrId)
            }
        }
        return true
    }

    /**
     * Unlike the index path, expired datasets are not filtered out first, so an expired dataset
     * gets the expiry alert rather than the no-access alert. An id match is preferred over a code
     * match when choosing the intent overload.
     */
    private fun handleDocumentWithContentIdOnDemand(contentId: String, datasetCodeOrId: String){
        val databases = accountManager.allDatabasesInLibraryModule
        val datasetById = databases.find{ it.getProductId().toString() == datasetCodeOrId}
        val datasetByCode = databases.find{ it.getProductCode() == datasetCodeOrId}
        val dataset = datasetById ?: datasetByCode
        if (dataset == null) {
            showAlert(activity.getString(R.string.no_access_to_document))
            return
        }
        if (dataset.isExpired) {
            showDatasetExpired(dataset.title)
            return
        }
        val intent = if(datasetById != null) {
            com.torretro.android.core.couchbase.monograph.MonographActivity.getIntent(activity, contentId, datasetCodeOrId.toIntOrNull())
        } else {
            com.torretro.android.core.couchbase.monograph.MonographActivity.getIntent(activity, contentId, datasetCodeOrId)
        }
        activity.startActivity(intent)
    }

    /**
     * A null monograph is treated as the dataset not being downloaded. A null product info means
     * the account has no access, and expired access gets the expiry alert; only otherwise is the
     * monograph opened.
     */
    private suspend fun handleDocumentWithContentId(contentId: String, dataSetCode: String) {
        val monograph = documentRepository.getMonograph(contentId)
        val prodListInfo = monograph?.getProdListInfo(accountManager)
        when {
            monograph == null -> showDatasetIsNotDownloaded(dataSetCode)
            prodListInfo == null -> showAlert(activity.getString(R.string.no_access_to_document))
            prodListInfo.isExpired -> showDatasetExpired(monograph.datasetTitle ?: "")
            else -> {
                val intent = com.torretro.android.core.couchbase.monograph.MonographActivity.getIntent(activity, contentId, "", dataSetCode, true)
                activity.startActivity(intent)
            }
        }
    }

    /**
     * A numeric value is resolved to a product name through the update items. For example, "42"
     * becomes the productName of the item with productId 42, or null if none exists; any
     * non-numeric value is used as the code directly.
     */
    private suspend fun handleDocumentWithGlobalId(globalId: String, dataSetCodeOrId: String) {
        val dataSetCode = if (dataSetCodeOrId.toIntOrNull() != null) {
            val id = dataSetCodeOrId.toInt()
            val database = accountManager.getUpdateItems().firstOrNull{ it.productId == id }
            database?.productName
        } else {
            dataSetCodeOrId
        }

        val monograph = documentRepository.getMonograph(globalId, dataSetCode)
        val prodListInfo = monograph?.getProdListInfo(accountManager)
        when {
            monograph == null -> showDatasetIsNotDownloaded(dataSetCodeOrId)
            prodListInfo == null -> showAlert(activity.getString(R.string.no_access_to_document))
            prodListInfo.isExpired -> showDatasetExpired(monograph.datasetTitle ?: "")
            // The monograph opens only when a dataset code was resolved; an unknown numeric id
            // ends in the not-found alert.
            dataSetCode != null -> {
                val intent = com.torretro.android.core.couchbase.monograph.MonographActivity.getIntent(activity, monograph.id.toString(), dataSetCode)
                activity.startActivity(intent)
            }
            else -> showAlert(activity.getString(R.string.doc_not_found_message))
        }
    }

    /**
     * Looks the dataset up by id string or product name, then picks one of three outcomes: not
     * found, downloaded but the document is missing, or not downloaded with an offer to download.
     */
    private fun showDatasetIsNotDownloaded(dataSetCodeOrId: String) {
        val database = accountManager.getUpdateItems().firstOrNull { it.productId.toString() == dataSetCodeOrId || it.productName == dataSetCodeOrId}
        val downloadedDatasets = SharedPreferencesManager.getInstance(activity).getDownloadedDatasetCodes()
        // If somehow we couldn't find dataset for given code
        if (database == null) {
            showAlert(activity.getString(R.string.doc_not_found_message))
            return
        }

        // If somehow dataset is downloaded but we did not get document with given data set code
        if (downloadedDatasets != null && downloadedDatasets.contains(database.productName)) {
            showAlert(activity.getString(R.string.sorry_try_again_later))
            return
        }

        // If dataset is not downloaded show dialog with download option
        val alertMessage = if (!LexiApplication.isOnline()) {
            activity.getString(R.string.download_required_to_use_this_feature_without_internet_connection)
        } else {
            activity.getString(R.string.dataset_is_not_downloaded_alert_message, database.title)
        }

        // Posted to the UI thread because callers are suspend handlers that may run off the main
        // thread. OK opens the library loading that product, and Cancel only closes the dialog.
        activity.runOnUiThread {
            AlertDialog.Builder(activity)
                .setMessage(alertMessage)
                .setPositiveButton(R.string.ok_button_text){ _, _ ->
                    LibraryActivity.launchWithLoading(activity, database.productName)
                }
                .setNegativeButton(android.R.string.cancel){ _, _ -> }
                .show()
        }
    }

    /**
     * The string resource contains a literal "$1" placeholder, which is replaced with the dataset
     * title.
     */
    private fun showDatasetExpired(title: String) {
        val alertMessage = activity.getString(R.string.database_has_expired_message_mcd)
        showAlert(alertMessage.replace("$1", title))
    }

    /**
     * A query with a dataset code runs a search; otherwise the link is treated as a global id
     * within the current monograph's dataset. True is returned in both cases.
     */
    private suspend fun handleSearch(lexiAppAction: LexiAppAction, monograph:LexiMonograph): Boolean {
        val query = lexiAppAction.query
        val dataSetCode = lexiAppAction.datasetIdOrCode
        when {
            query != null && dataSetCode != null -> handleSearchQuery(query, dataSetCode)
            else -> handleGlobalId(lexiAppAction, monograph)
        }
        return true
    }

    /**
     * Only the first search result is opened; a null or empty result opens nothing.
     */
    private suspend fun handleSearchQuery(query: String, dataSetCode: String) {
        val result = documentRepository.search(query, dataSetCode)
        result?.firstOrNull()?.let {
            val intent = com.torretro.android.core.couchbase.monograph.MonographActivity.getIntent(activity, it.searchBookId.toString(),
                    "", dataSetCode, true)
            activity.startActivity(intent)
        }
    }

    /**
     * The dataset id comes from the current monograph's code through shared preferences, not from
     * the link. A link without a global id does nothing.
     */
    private fun handleGlobalId(lexiAppAction: LexiAppAction, monograph:LexiMonograph) {

        val globalId = lexiAppAction.globalId ?: return
        val datasetId = sharedPreferencesManager.getDatasetIdForCode(monograph.datasetCode ?: "")
        val intent = com.torretro.android.core.couchbase.monograph.MonographActivity.getIntentWithGlobalId(activity, globalId, datasetId)
        activity.startActivity(intent)
    }

    /**
     * Posts to the UI thread so it can be called from background coroutines such as the one in
     * handleIndexOffline.
     */
    private fun showAlert(message: String) {
        activity.runOnUiThread{
            AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok){ dialog, _ -> dialog.dismiss()}.show()
        }
    }

    /**
     * Returns false when no audio is found. Usage is logged only after audio is available.
     */
    private suspend fun handleAudio(lexiAppAction: LexiAppAction, monograph:LexiMonograph): Boolean {
        val base64Audio = retrieveAudioBase64(lexiAppAction, monograph) ?: return false
        val datasetCode = monograph.datasetCode ?: ""
        val datasetId = SharedPreferencesManager.getInstance(activity).getDatasetIdForCode(datasetCode)
        val logUsage = LexiUsageEvents.basicDocUsage(
            "lmo-mono-pronunciation",
            monograph.id.toString(),
            datasetId.toString(),
            datasetCode)
        (activity.application as LexiApplication).getLexiUsageManager().logUsage(logUsage)

        // The player releases itself on completion or on error, and the catch releases it if setup
        // throws. Only one release runs for a given failure path.
        val player = MediaPlayer()
        try {
            player.apply {
                setOnCompletionListener { it.release() }
                setOnErrorListener { mp, _, _ ->
                    mp.release()
                    true
                }
                // The audio is passed as a base64 data URI with an mp3 MIME type. prepare() runs
                // synchronously before start().
                setDataSource("data:audio/mp3;base64,$base64Audio")
                prepare()
                start()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            player.release()
        }
        return true
    }

    /**
     * Uses the same lookup as handleAudio and reports true only for a non-null, non-empty result.
     */
    override suspend fun hasAudio(url: String, monograph:LexiMonograph): Boolean {
        val lexiAppAction = LexiAppAction(url, sharedPreferencesManager)
        val audioBase64 = retrieveAudioBase64(lexiAppAction, monograph)
        return !audioBase64.isNullOrEmpty()
    }

    /**
     * The action's contentId is used as the language key, falling back to an empty string. Online
     * lookups go through the on-demand repository, and offline lookups read from the monograph's
     * local data.
     */
    private suspend fun retrieveAudioBase64(
        lexiAppAction: LexiAppAction, monograph:LexiMonograph): String? {
        val language = lexiAppAction.contentId ?: ""
        return if (LexiApplication.isOnline()) {
            lexiMonographMediaRepository.getAudioBase64OnDemand(language)
        } else {
            lexiMonographMediaRepository.getAudioBase64Offline(language, monograph)
        }
    }

    /**
     * Requires a contentId; the usage event is logged before the IVC database is consulted.
     */
    private suspend fun handleIVCompatibility(lexiAppAction: LexiAppAction, monograph:LexiMonograph): Boolean {
        val contentId = lexiAppAction.contentId ?: return false
        val datasetCode = monograph.datasetCode ?: ""
        val datasetId = SharedPreferencesManager.getInstance(activity).getDatasetIdForCode(datasetCode)
        val logUsage = LexiUsageEvents.basicDocUsage(
            "lmo-mono-iv-compatibility",
            monograph.id.toString(),
            datasetId.toString(),
            datasetCode)
        (activity.application as LexiApplication).getLexiUsageManager().logUsage(logUsage)
        val ivcDatabase = accountManager.getIVCDatabase()
        // Without an open IVC database, or below without a TOC item for this id, IVCompatActivity
        // opens without adding anything. The contentId extra falls back to -1 when it is not
        // numeric.
        if (ivcDatabase == null || !ivcDatabase.isOpen()) {
            val intent = Intent(activity, IVCompatActivity::class.java)
            intent.putExtra("auto_analyze_from_monograph", true)
            intent.putExtra("contentId", contentId.toIntOrNull() ?: -1)
            activity.startActivity(intent)
            return true
        }
        val ivTocItem = ivcDatabase.getTocItemByDocumentGlobalId(contentId)
        if (ivTocItem == null) {
            val intent = Intent(activity, IVCompatActivity::class.java)
            intent.putExtra("auto_analyze_from_monograph", true)
            intent.putExtra("contentId", contentId.toIntOrNull() ?: -1)
            activity.startActivity(intent)
            return true
        }
        val application = (activity.application as LexiApplication)
        val analysisSelection =application.analysisSelection
        val analysisItem = AnalysisItem(ivcDatabase as Database, ivTocItem.tocId, ivTocItem.name, ivTocItem.documentId)

        // Drug items go to section 0, solution items to section 4
        var sectionType = 0
        // Index type 1 goes to section 0 and type 2 to section 4. Any other type returns false
        // without opening the screen.
        val indexTypeId = ivTocItem.indexTypeId
        if (indexTypeId == 1) {
            sectionType = 0
        } else if (indexTypeId == 2) {
            sectionType = 4
        } else {
            return false
        }

        val sections = analysisSelection.sections
        // The item is added to every section whose id matches, not just the first one.
        for (section in sections) {
            if (section.sectionID == sectionType) {
                section.addItem(analysisItem)
            }
        }

        // Type 2 logs the add-solution event; type 1, the only other value that reaches here, logs
        // add-drug.
        val usageEvent = LexiUsageEvents.basicDocUsage(
            if (ivTocItem.indexTypeId == 2) LexiUsageConstants.ivcAddSolution else LexiUsageConstants.ivcAddDrug,
            monograph.id.toString(),
            datasetId.toString(),
            datasetCode
        )
        application.lexiUsageManager.logUsage(usageEvent)
        // The screen opens after the item has been added, so the analysis it starts already
        // includes that item.
        val intent = Intent(activity, IVCompatActivity::class.java)
        intent.putExtra("auto_analyze_from_monograph", true)
        intent.putExtra("contentId", contentId.toIntOrNull() ?: -1)
        activity.startActivity(intent)
        return true
    }
}
