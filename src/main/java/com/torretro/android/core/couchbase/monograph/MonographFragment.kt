/*
 * Shows one monograph document in a WebView, with a bottom toolbar for jump, find-in-page,
 * bookmark and a more-actions sheet, plus an outline drawer. onViewCreated wires observers on the
 * view model shared with MonographActivity and asks it to load the document by DOC_ID_KEY, or by
 * GLOBAL_ID_KEY when that is empty. The emitted monograph list sets the title or hands off to
 * search results, and each emitted html value loads the page, shows the toolbar and rebuilds the
 * outline. Find text is debounced on a main-thread handler and run through page JavaScript, whose
 * JSON reply fills findHits and findIndex for the arrow buttons. Page links go through the
 * WebViewClient, and page script calls back into JavaScriptInterface, registered as "Android";
 * more-sheet choices arrive as a pending action in a shared view model.
 */
package com.torretro.android.core.couchbase.monograph

import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.print.PrintAttributes
import android.print.PrintManager
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.torretro.android.core.R
import com.torretro.android.core.activity.DrugIDResultActivity
import com.torretro.android.core.activity.IVCompatActivity
import com.torretro.android.core.activity.InteractActivity
import com.torretro.android.core.couchbase.data.model.LexiMonograph
import com.torretro.android.core.couchbase.monograph.jump.ReorderFieldsFragment
import com.torretro.android.core.couchbase.search.SearchResultsActivity
import com.torretro.android.core.databinding.FragmentMonographBinding
import com.torretro.android.core.fragment.PdfViewerFragment
import com.torretro.android.core.managers.ServiceCallUtils
import com.torretro.android.core.managers.SharedPreferencesManager
import com.torretro.android.core.model.LexiApplication
import com.torretro.android.core.model.analysis.AnalysisItem
import com.torretro.android.core.model.drugid.DrugIdGlobalIDSelection
import com.torretro.android.core.usage.LexiUsageEvents
import com.torretro.android.core.utils.DialogFactory
import com.torretro.android.core.utils.StringUtils
import com.torretro.android.core.utils.hide
import com.torretro.android.core.utils.setOnThrottleClickListener
import com.torretro.android.core.views.BaseLexiDialog
import com.wk.usage.models.Usage

import java.io.File
import java.util.Locale

import kotlinx.coroutines.launch

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.activityViewModel

class MonographFragment : Fragment() {

    /**
     * Injected through Koin; supplies the default outline state in onCreate and the two switches
     * behind isContentUpdateIndicatorAvailable.
     */
    private val sharedPreferencesManager: SharedPreferencesManager by inject()
    /**
     * The find bar belongs to the host activity, so the first access throws ClassCastException
     * unless the host is a MonographActivity; NONE mode means the lazy value has no
     * synchronization.
     */
    private val barFindIn by lazy(LazyThreadSafetyMode.NONE) {
        (requireActivity() as MonographActivity).barFindIn
    }

    private lateinit var binding: FragmentMonographBinding
    /**
     * Set only when the monograph list holds exactly one entry; that same value is also handed to
     * the JavaScriptInterface registered at that point.
     */
    private var monograph: LexiMonograph? = null
    private var bottomToolbarFindLabel: TextView? = null

    /**
     * Element ids of the hits for the current find term, in the order the page returned them; null
     * means no active search, and the arrow handlers then do nothing.
     */
    private var findHits: List<String>? = null
    /**
     * Position in findHits of the hit being shown; the arrow handlers and highlightCurrentResult
     * keep it between 0 and findHits.lastIndex.
     */
    private var findIndex: Int = 0

    /**
     * The debounced search that is waiting to run; each keystroke cancels the previous one on
     * handler before posting a replacement.
     */
    private var searchRunnable: Runnable? = null
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Taken from the host activity rather than created here, so this fragment shares its state and
     * callbacks with the activity and its other fragments.
     */
    private val viewModel: MonographViewModel by lazy {
        (requireActivity() as MonographActivity).viewModel
    }
    private val moreBottomSheetViewModel: MonographMoreBottomSheetViewModel by activityViewModel()
    /**
     * Becomes an empty string when the intent has no such extra; both loadMonograph calls use
     * docId when it is non-empty and fall back to globalId otherwise.
     */
    private val docId: String by lazy(LazyThreadSafetyMode.NONE) {
        requireActivity().intent.getStringExtra("DOC_ID_KEY")
            ?: ""
    }
    private val globalId: String by lazy(LazyThreadSafetyMode.NONE) {
        requireActivity().intent.getStringExtra("GLOBAL_ID_KEY")
            ?: ""
    }

    /**
     * The drawer state to restore: it comes from saved state or the preference in onCreate,
     * follows the drawer through outlineDrawerListener, and is applied by syncOutlineDrawerState
     * after each html load.
     */
    private var outlineDrawerShouldBeOpen: Boolean = false
    /**
     * Makes sure the outlineItemClicked observer is registered only once per view; onDestroyView
     * resets it because observers tied to viewLifecycleOwner end with the view.
     */
    private var outlineClickObserved: Boolean = false

    /**
     * Reacts only to the drawer whose id is outline_drawer, so any other drawer in the same layout
     * leaves outlineDrawerShouldBeOpen unchanged.
     */
    private val outlineDrawerListener = object : DrawerLayout.SimpleDrawerListener() {
        override fun onDrawerOpened(drawerView: View) {
            if (drawerView.id == R.id.outline_drawer) {
                outlineDrawerShouldBeOpen = true
            }
        }

        override fun onDrawerClosed(drawerView: View) {
            if (drawerView.id == R.id.outline_drawer) {
                outlineDrawerShouldBeOpen = false
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentMonographBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On first creation savedInstanceState is null, so the outline preference decides; after
        // recreation the saved flag wins, and false is used only if the key is absent from the
        // bundle.
        outlineDrawerShouldBeOpen = savedInstanceState?.getBoolean(
            STATE_OUTLINE_DRAWER_OPEN,
            false
        ) ?: sharedPreferencesManager.isMonographOutlineEnabled
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saves isOutlineDrawerOpen, which is true if either the tracked flag or the live drawer
        // says open.
        outState.putBoolean(
            STATE_OUTLINE_DRAWER_OPEN,
            isOutlineDrawerOpen()
        )
        super.onSaveInstanceState(outState)
    }

    /**
     * Answers the "reload monograph" broadcast by loading again with the same docId-or-globalId
     * choice and the activity's dataset code and id, and passes true as the fourth argument,
     * unlike the first load.
     */
    private val broadcastReceiver = object : BroadcastReceiver() {

        override fun onReceive(contxt: Context?, intent: Intent?) {
            when (intent?.action) {
                "reload monograph" -> {
                    (requireActivity() as MonographActivity).let {
                        viewModel.loadMonograph(
                            docId.takeIf { id -> id.isNotEmpty() } ?: globalId, it.dataSetCode, it.datasetId, true
                        )
                    }
                }
            }
        }

    }

    override fun onDestroyView() {
        // Paired with addDrawerListener in onViewCreated, so a recreated view does not leave an
        // old listener on the drawer layout.
        binding.monographDrawerLayout.removeDrawerListener(outlineDrawerListener)
        // Cleared so that the next view registers its own outlineItemClicked observer in
        // loadOutlineFragment.
        outlineClickObserved = false
        // The WebView is destroyed here; binding keeps pointing at it until the next onCreateView
        // inflates a new one.
        binding.wvMonoContent.destroy()
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Undoes the ContextCompat.registerReceiver call in onViewCreated; when the fragment is no
        // longer attached, context is null and nothing is unregistered.
        context?.unregisterReceiver(broadcastReceiver)
    }

    /**
     * Works out which sheet items to enable from the current menu structure, then shows the sheet;
     * the user's choice comes back through pendingAction, observed in onViewCreated.
     */
    private fun popupMenu() {
        // A local instance from getInstance that shadows the injected field within this method.
        val sharedPreferencesManager = SharedPreferencesManager.getInstance(requireActivity())
        val monographMenu = viewModel.monographMenuStructure.value
        // The adult and pediatric items also need their fixed dataset code in the downloaded list,
        // and a null list counts as not downloaded; the last flag is the shared hasFields set by
        // the datasetFields observer.
        moreBottomSheetViewModel.updateMenuItems(
            monographMenu?.ivCompatibilityItem != null,
            monographMenu?.interactionsItem != null,
            monographMenu?.drugIdItem != null,
            monographMenu?.adultItem != null && sharedPreferencesManager.getDownloadedDatasetCodes()?.contains(
                "pated_f"
            ) == true,
            monographMenu?.pediatricItem != null && sharedPreferencesManager.getDownloadedDatasetCodes()?.contains(
                "pedip_f"
            ) == true,
            MonographActivity.hasFields
        )
        MonographMoreBottomSheetFragment().show(
            parentFragmentManager,
            "MonographMoreBottomSheet"
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.monographDrawerLayout.addDrawerListener(outlineDrawerListener)

        // LiveData replays its latest value to a new observer, so every handled action is
        // consumed; otherwise a recreated view would run the same print, navigation or reorder
        // again.
        moreBottomSheetViewModel.pendingAction.observe(viewLifecycleOwner) { action ->
            when (action) {
                MonographMoreSheetAction.IV_COMPATIBILITY -> handleIVCompatibilityMenuItemClick()
                MonographMoreSheetAction.INTERACTIONS -> handleInteractionsMenuItemClick()
                MonographMoreSheetAction.DRUG_ID -> handleDrugIdMenuItemClick()
                MonographMoreSheetAction.ADULT -> handleAdultMenuItemClick()
                MonographMoreSheetAction.PEDIATRIC -> handlePediatricMenuItemClick()
                MonographMoreSheetAction.PRINT -> printDocument()
                MonographMoreSheetAction.REORDER_FIELDS -> reorderFields()
                null -> { /* no action pending */
                }
            }
            if (action != null) {
                moreBottomSheetViewModel.consumePendingAction()
            }
        }

        // Listens for the custom reload action; RECEIVER_NOT_EXPORTED keeps the receiver closed to
        // broadcasts from other apps.
        val reloadMonographIntentFilter = IntentFilter(
            "reload monograph"
        )
        context?.let {
            ContextCompat.registerReceiver(
                it,
                broadcastReceiver,
                reloadMonographIntentFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED
            )
        }

        // The indicator observers are attached before the banner is hidden, and from then on only
        // isUpdateAvailable can make it visible.
        setupContentUpdateIndicator()
        binding.updatesStatusView.root.visibility = View.GONE

        viewModel.datasetFields.observe(viewLifecycleOwner) {
            // hasFields lives on MonographActivity's companion, so it is shared by every instance
            // and reflects the most recent non-empty field list.
            MonographActivity.hasFields = it.isNullOrEmpty().not()
        }

        // A usage event is logged each time datasetId emits a non-null value, not just once per
        // screen.
        viewModel.datasetId.observe(viewLifecycleOwner) {
            if (it != null) {
                logMonographViewedEvent()
            }
        }

        viewModel.monographError.observe(viewLifecycleOwner) { error ->
            when (error) {
                // Only CONTENT_UPDATE_FAILED shows a dialog; any other error value is ignored by
                // this fragment.
                MONOGRAPH_ERROR.CONTENT_UPDATE_FAILED -> {
                    showUpdateDocErrorDialog()
                }
                else -> {}
            }
        }

        // The header overflow icon stays hidden; the bottom toolbar's More button opens the same
        // sheet.
        binding.imageViewMoreMenu.visibility = View.GONE
        binding.imageViewMoreMenu.setOnThrottleClickListener {
            LexiApplication.getApplication().lexiUsageManager.logUsage(
                LexiUsageEvents.menuOverflowTapped()
            )
            popupMenu()
        }

        val rootView = view
        // Looked up as nullable views, and every use below goes through ?., so a layout without
        // the bottom toolbar leaves these features without handlers.
        val bottomToolbarJump = rootView.findViewById<LinearLayout?>(R.id.bottom_toolbar_jump)
        val bottomToolbarFind = rootView.findViewById<LinearLayout?>(R.id.bottom_toolbar_find)
        bottomToolbarFindLabel = rootView.findViewById(R.id.bottom_toolbar_find_label)
        val bottomToolbarBookmark =
            rootView.findViewById<LinearLayout?>(R.id.bottom_toolbar_bookmark)
        val bottomToolbarMore = rootView.findViewById<LinearLayout?>(R.id.bottom_toolbar_more)

        bottomToolbarJump?.setOnClickListener {
            (activity as? MonographActivity)?.onJumpButtonClicked()
        }

        bottomToolbarFind?.setOnClickListener {
            toggleFindInView(bottomToolbarFindLabel)
        }

        bottomToolbarBookmark?.setOnClickListener {
            val menu = viewModel.monographMenuStructure.value
            // Toggles on the current isAdded flag and then refreshes the button right away; the
            // monographMenuStructure observer refreshes it again whenever the menu changes.
            if (menu?.bookmarksItem != null && menu.bookmarksItem?.isAdded == true) {
                handleRemoveFromFavorites()
            } else {
                handleAddToFavorites()
            }

            updateBookmarkButtonState(bottomToolbarBookmark)
        }

        bottomToolbarMore?.setOnClickListener {
            LexiApplication.getApplication().lexiUsageManager.logUsage(
                LexiUsageEvents.menuOverflowTapped()
            )
            popupMenu()
        }

        viewModel.monographMenuStructure.observe(viewLifecycleOwner) { monographMenu ->
            monographMenu?.let {
                // The bookmark button is made visible only when the menu has a bookmarks item;
                // nothing here hides it again.
                if (monographMenu.bookmarksItem != null) {
                    bottomToolbarBookmark?.visibility = View.VISIBLE
                    updateBookmarkButtonState(bottomToolbarBookmark)
                }
            }
        }

        viewModel.monograph.observe(viewLifecycleOwner) { monographList ->

            monographList?.let { list ->
                when {
                    // Nothing is shown while datasetId is null; returning from let also skips the
                    // stale-content check below.
                    viewModel.datasetId == null -> {
                        return@let
                    }

                    list.isEmpty() -> {
                        // An empty list calls the onResourceNotFound callback set later in this
                        // method, which shows a blocking dialog and finishes the activity.
                        viewModel.onResourceNotFound?.invoke()
                    }

                    list.size == 1 -> {//fetched data of only one match
                        monograph = list.first()
                        binding.monographInfo.visibility = View.GONE
                        // The interface is exposed to page script as window.Android; an interface
                        // added this way takes effect on the next page load, which here is the
                        // load done by the html observer.
                        binding.wvMonoContent.addJavascriptInterface(
                            JavaScriptInterface(monograph),
                            "Android"
                        )
                        // The title is shown as datasetTitle, a slash, then title; when the title
                        // has tags the whole string is parsed as HTML, so a title "<i>B</i>" in
                        // dataset "A" displays "A/B" with B in italics.
                        if (StringUtils.hasHTMLTags(list.first().title)) {
                            binding.textViewTitle.text =
                                HtmlCompat.fromHtml(
                                    list.first().datasetTitle + File.separator + list.first().title,
                                    HtmlCompat.FROM_HTML_MODE_LEGACY
                                )
                        } else {
                            binding.textViewTitle.text =
                                "${list.first().datasetTitle}/${list.first().title}"
                        }
                    }

                    else -> {
                        // more than one match found start new activity to show all titles
                        startActivity(
                            SearchResultsActivity.createIntentWithBundle(
                                requireActivity(),
                                list.first().title.toString(),
                                true
                            )
                        )
                        requireActivity().finish()
                    }
                }
                // Runs for any non-null list that reaches this point, including the multiple-match
                // case, and checks only the first entry.
                if (isContentUpdateIndicatorAvailable()) {
                    list.firstOrNull()?.let { viewModel.checkIfDocIsStale(it) }
                }
            }
        }

        // Each html emission reloads the whole page; a null base URL means relative links resolve
        // against about:blank.
        viewModel.html.observe(viewLifecycleOwner) {
            binding.progress.visibility = View.GONE
            binding.wvMonoContent.loadDataWithBaseURL(
                null,
                it,
                "text/html",
                "utf-8",
                null
            )

            // Safe show of bottom toolbar using nullable id
            val bottomToolbarContainer =
                rootView.findViewById<LinearLayout?>(R.id.monograph_bottom_toolbar)
            bottomToolbarContainer?.visibility = View.VISIBLE
            // The outline is rebuilt after every page load so it matches the fields of the
            // document now shown, and the drawer is then set to the tracked state.
            loadOutlineFragment()

            syncOutlineDrawerState()
        }

        // shouldOverrideUrlLoading always returns true, so the WebView never follows a link
        // itself; every URL is routed by its prefix.
        binding.wvMonoContent.webViewClient = object : WebViewClient() {
            @Deprecated("Deprecated in Java")
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (url != null) {
                    when {
                        // The prefix is compared in lowercase, and the same lowercase text is
                        // removed with a Regex; what remains is passed to hideAudioIfNeeded in a
                        // coroutine that ends with the view.
                        url.startsWith("CheckPronunciationSound:".lowercase(Locale.ROOT)) -> {
                            val urlString = url.replace(
                                Regex("CheckpronunciationSound:".lowercase(Locale.ROOT)), ""
                            )
                            viewLifecycleOwner.lifecycleScope.launch {
                                hideAudioIfNeeded(urlString)
                            }
                        }

                        url.startsWith("lexicomp") -> {
                            // Links starting with "lexicomp" stay in the app and are resolved by
                            // the view model.
                            viewModel.handleHyperLink(url)
                        }

                        else -> {
                            // Any other URL needs the user to confirm before it is opened outside
                            // the app.
                            showOpenExternalLinkAlert(url)
                        }
                    }
                }
                return true
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                // Each finished load scrolls back to the top, so a reload does not keep the old
                // scroll position.
                view?.scrollTo(0, 0)
            }
        }
        val webSettings: WebSettings = binding.wvMonoContent.settings
        webSettings.loadsImagesAutomatically = true
        // JavaScript must be on: find, highlighting, outline scrolling, pronunciation toggles and
        // the Android interface all run through page script.
        webSettings.javaScriptEnabled = true
        webSettings.builtInZoomControls = true
        webSettings.displayZoomControls = false
        webSettings.allowFileAccess = true
        // Text size comes from the monograph font-size percentage stored in notesDb.
        webSettings.textZoom =
            ServiceCallUtils.mApplication.accountManager.notesDb.monographFontSizePercentage
        val activity = requireActivity() as MonographActivity

        // First load; it uses the same docId-or-globalId choice as the reload broadcast, but
        // without the fourth argument.
        viewModel.loadMonograph(docId.takeIf { it.isNotEmpty() } ?: globalId, activity.dataSetCode, activity.datasetId)

        barFindIn.editTextSearch.addTextChangedListener(findInTextWatcher)
        barFindIn.imageViewArrowUp.setOnThrottleClickListener {
            // No active search means nothing to step through.
            val hits = findHits ?: return@setOnThrottleClickListener
            // Steps back toward the first hit and stops at 0; with three hits, index 2 goes to 1
            // and then to 0, where highlightCurrentResult disables the up arrow.
            if (hits.isNotEmpty() && findIndex > 0) {
                findIndex--
                highlightCurrentResult()
            }
        }
        barFindIn.imageViewArrowDown.setOnThrottleClickListener {
            val hits = findHits ?: return@setOnThrottleClickListener
            // Steps forward and stops at lastIndex, so findHits.get in highlightCurrentResult
            // stays within range.
            if (hits.isNotEmpty() && findIndex < hits.lastIndex) {
                findIndex++
                highlightCurrentResult()
            }
        }
        barFindIn.imageViewClear.setOnThrottleClickListener {
            val text = barFindIn.editTextSearch.text
            when {
                // The first tap with text present only empties the field; the text watcher then
                // posts a debounced clear as well. A tap on an already empty field closes the bar
                // and resets the toolbar label.
                text.isNullOrEmpty().not() -> {
                    barFindIn.editTextSearch.setText("")
                    clearFindResults()
                }

                else -> {
                    barFindIn.root.visibility = View.GONE
                    clearFindResults()
                    bottomToolbarFindLabel?.setText(R.string.find_in)
                }
            }
        }
        // Back closes the bar and resets search state and the label in one step, whatever the
        // field holds.
        barFindIn.imageViewBackSearch.setOnThrottleClickListener {
            barFindIn.root.visibility = View.GONE
            barFindIn.editTextSearch.setText("")
            clearFindResults()
            bottomToolbarFindLabel?.setText(R.string.find_in)
        }

        // Jump choices scroll the page to the element whose id equals the field's tag.
        viewModel.onJumpFieldListener = {
            scrollToObjectId(it.tag)
        }

        viewModel.onResourceNotFound = {
            requireActivity().runOnUiThread {
                if (isAdded.not()) {
                    return@runOnUiThread
                }
                binding.progress.hide()
                // The message depends on shouldPerformOnline; the dialog cannot be cancelled, and
                // OK finishes the activity.
                val message = if (LexiApplication.shouldPerformOnline()) {
                    requireContext().getString(R.string.sorry_try_again_later)
                } else {
                    requireContext().getString(R.string.on_demand_offline_message)
                }
                AlertDialog.Builder(requireContext())
                    .setCancelable(false)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok) { _, _ ->
                        requireActivity().finish()
                    }
                    .show()
            }
        }
    }

    private fun clearFindResults() {
        // The page removes every highlight made with the shared prefix, and the local hit list and
        // arrows are reset to match.
        binding.wvMonoContent.evaluateJavascript("removeAllHighlights('$kFindResultPrefix');", null)
        findHits = null
        findIndex = 0
        barFindIn.imageViewArrowDown.isEnabled = false
        barFindIn.imageViewArrowUp.isEnabled = false
    }

    /**
     * Enables the arrows from the current position and scrolls to that hit; with three hits at
     * index 0, down is enabled (0 < 2) and up is disabled. Callers keep findIndex within range
     * before calling.
     */
    private fun highlightCurrentResult() {
        barFindIn.imageViewArrowDown.isEnabled = findIndex < (findHits?.lastIndex ?: 0)
        barFindIn.imageViewArrowUp.isEnabled = findIndex > 0
        findHits?.get(findIndex)?.let { id ->
            binding.wvMonoContent.evaluateJavascript("goToSelectedItem('$id');", null)
        }
    }

    /**
     * Only onTextChanged does any work; the other two callbacks are required by TextWatcher.
     */
    private val findInTextWatcher = object : TextWatcher {
        override fun afterTextChanged(text: Editable?) {
            // No-op; debounced handling occurs in onTextChanged
        }

        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            // No-op
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Debounce: each change cancels the pending run and schedules a new one 300 ms later,
            // so typing "abc" quickly runs one search, for "abc".
            searchRunnable?.let { handler.removeCallbacks(it) }
            searchRunnable = Runnable {
                // s is read when the runnable runs, not when it is posted, so it reflects the
                // field's text at that moment.
                val searchTerm = s?.toString()
                if (searchTerm.isNullOrBlank()) {
                    clearHighLight()
                } else {
                    executeHighlight(searchTerm)
                }
            }
            handler.postDelayed(searchRunnable!!, 300L)
        }
    }

    /**
     * Clears old highlights first, then passes the term as a Gson-encoded JSON array; the term
     * "dose" becomes highlightAllOccurencesOfString(["dose"], 'Mono').
     */
    private fun executeHighlight(filter: String) {
        clearHighLight()
        val resultIdsParam = Gson().toJson(listOf(filter))
        binding.wvMonoContent.evaluateJavascript(
            "highlightAllOccurencesOfString($resultIdsParam, '$kFindResultPrefix')"
        ) { response ->
            val responseString = response.substring(1, response.length - 1)
            val responsejsonString = responseString
                .replace("\\\\", "\\")
                .replace("\\\"", "\"")

            try {
                val result = Gson().fromJson(
                    responsejsonString,
                    LexiFindInPageResponse::class.java
                )
                // A new result always starts at the first hit.
                findHits = result.resultIds
                findIndex = 0


                // The search is logged even when it finds nothing; an empty hit list then resets
                // the arrows through clearHighLight.
                logFindInUsage(filter, result)
                if (findHits.isNullOrEmpty()) {
                    clearHighLight()
                } else {
                    highlightCurrentResult()
                }
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            } catch (e: JsonSyntaxException) {
                e.printStackTrace()
            }
        }
    }

    private fun logFindInUsage(
        filter: String,
        result: LexiFindInPageResponse
    ) {
        // Records the term, the hit count and the current dataset code, dataset id and doc id.
        val usage = LexiUsageEvents.findInMonograph(
            filter,
            result.resultIds.size,
            viewModel.getDatasetCode(),
            viewModel.datasetId.value,
            viewModel.docId.value
        )
        ServiceCallUtils.mApplication.lexiUsageManager.logUsage(usage)
    }

    /**
     * Gson fills these fields by name from the keys searchTerm and resultIds in the page's reply.
     */
    data class LexiFindInPageResponse(
        val searchTerm: String,
        val resultIds: List<String>
    )

    /**
     * Resets highlights, hits and arrows exactly as clearFindResults does; the debounced search
     * path and executeHighlight use this one.
     */
    private fun clearHighLight() {
        binding.wvMonoContent?.evaluateJavascript(
            "removeAllHighlights('$kFindResultPrefix');", null
        )
        findHits = null
        findIndex = 0
        barFindIn.imageViewArrowDown.isEnabled = false
        barFindIn.imageViewArrowUp.isEnabled = false
    }

    private fun updateBookmarkButtonState(bookmarkButton: LinearLayout?) {
        bookmarkButton ?: return
        val menu = viewModel.monographMenuStructure.value
        // A null menu or a missing bookmarks item counts as not bookmarked, so the label offers to
        // add the bookmark and the outline icon is shown.
        val isBookmarked = menu?.bookmarksItem?.isAdded == true
        val label = bookmarkButton.findViewById<TextView?>(R.id.bottom_toolbar_bookmark_label)
        val icon = bookmarkButton.findViewById<ImageView?>(R.id.bottom_toolbar_bookmark_icon)
        label?.setText(
            if (isBookmarked) R.string.favorite_remove_bookmark else R.string.favorite_bookmark
        )
        icon?.setImageResource(
            if (isBookmarked) R.drawable.ic_bookmark_filled else R.drawable.ic_bookmark
        )
    }

    private fun setupContentUpdateIndicator() {
        // Decided once per view: if the feature is off when the view is created, no observers are
        // added and the banner stays hidden from onViewCreated.
        if (isContentUpdateIndicatorAvailable()) {
            viewModel.isLoading.observe(viewLifecycleOwner) { isLoading ->
                if (isLoading) {
                    binding.updatesStatusView.updatesStatusText.text =
                        getString(R.string.updating_content)
                    binding.updatesStatusView.updateProgress.visibility = View.VISIBLE
                    binding.updatesStatusView.root.isClickable = false
                } else {
                    binding.updatesStatusView.root.isClickable = true
                    binding.updatesStatusView.updatesStatusText.text =
                        getString(R.string.content_update_available)
                    binding.updatesStatusView.updateProgress.visibility = View.GONE
                }
            }
            viewModel.isUpdateAvailable.observe(viewLifecycleOwner) { isContentUpdateAvailable ->
                isContentUpdateAvailable?.let {
                    if (it) {
                        binding.updatesStatusView.updatesStatusText.text =
                            getString(R.string.content_update_available)
                        binding.updatesStatusView.root.visibility = View.VISIBLE
                        binding.updatesStatusView.updateProgress.visibility = View.GONE
                    } else {
                        binding.updatesStatusView.root.visibility = View.GONE
                    }
                }
                binding.updatesStatusView.root.setOnClickListener {
                    viewModel.retrieveUpdate()
                }
            }

        }
    }

    /**
     * Needs the indicator preference on and the offline toggle off.
     */
    private fun isContentUpdateIndicatorAvailable() =
        sharedPreferencesManager.isContentUpdateIndicatorEnabled() && sharedPreferencesManager.isOfflineToggleOn.not()


    private fun showUpdateDocErrorDialog() {
        // Try Again asks the view model to fetch the update again.
        BaseLexiDialog.newInstance(
            getString(R.string.there_was_a_problem),
            getString(R.string.this_update_was_incomplete),
            getString(R.string.try_again)
        ) {
            viewModel.retrieveUpdate()
        }
            .show(parentFragmentManager, "MONOGRAPH_ERROR_POPUP")
    }

    private fun logMonographViewedEvent() {
        // The search term comes from the launching intent and defaults to empty; the local docId
        // shadows the fragment property and is read from the view model instead.
        val searchTerm =
            requireActivity().intent.getStringExtra("SEARCH_TERM_KEY") ?: ""
        val docId = viewModel.docId.value ?: ""
        val lexiUsageManager = LexiApplication.getApplication().lexiUsageManager
        val datasetCode = viewModel.getDatasetCode()
        val datasetId = viewModel.datasetId.value
        val executionTime = viewModel.monograph.value?.get(0)?.executionTime
        lexiUsageManager.logUsage(
            LexiUsageEvents.monographViewed(
                searchTerm,
                docId,
                datasetCode,
                datasetId,
                executionTime
            )
        )
    }

    /**
     * Asks the view model whether audio exists for the link's remainder, then calls the page
     * function that shows or hides the pronunciation control.
     */
    internal suspend fun hideAudioIfNeeded(urlString: String) {
        if (viewModel.isAudioAvailable(urlString)) {
            setupPronunciation("showPronunciationSound()")
        } else {
            setupPronunciation("hidePronunciationSound()")
        }
    }

    private fun setupPronunciation(script: String) {
        binding.wvMonoContent.evaluateJavascript(
            script,
            null
        )
    }

    private fun showOpenExternalLinkAlert(url: String) {
        // Only the positive button opens the link, through ACTION_VIEW; every button dismisses the
        // dialog.
        val listener = DialogInterface.OnClickListener { dialog, which ->
            when (which) {
                DialogInterface.BUTTON_POSITIVE -> {
                    val intent = Intent(Intent.ACTION_VIEW).also {
                        it.data = Uri.parse(url)
                    }
                    requireActivity().startActivity(intent)
                }
            }
            DialogFactory.dismissDialog(requireActivity(), dialog)
        }
        val dialog =
            DialogFactory.createYesNoDialog(
                context,
                R.string.external_link,
                R.string.external_link_open,
                listener
            )
        DialogFactory.showDialog(context, dialog)
    }

    inner class JavaScriptInterface constructor(
        private var monograph: LexiMonograph?
    ) {
        fun getMonograph(): LexiMonograph? {
            return monograph
        }

        fun setMonograph(monograph: LexiMonograph?) {
            this.monograph = monograph
        }

        @JavascriptInterface
        fun sendDocSectionExpandedUsage(sectionTitle: String, sectionId: String) {
            // Each call starts from a new map of dataset code and doc id, then adds the section
            // title and id before logging.
            val usageData = getDocFieldMap()
            usageData["sectionTitle"] = sectionTitle
            usageData["sectionId"] = sectionId
            ServiceCallUtils.mApplication.lexiUsageManager.logUsage(LexiUsageEvents.docSectionExpanded(usageData))
        }

        @JavascriptInterface
        fun sendDocSectionExpandedAllUsage() {
            val usageData = getDocFieldMap()
            ServiceCallUtils.mApplication.lexiUsageManager.logUsage(LexiUsageEvents.docSectionExpandedAll(usageData))
        }

        @JavascriptInterface
        fun onOpenInteractionsButtonClicked() {
            // Reads the first monograph from the view model rather than the one given to the
            // constructor, and looks up its dataset id by code before logging.
            val monograph = viewModel.monograph.value?.first()
            monograph?.let {
                val datasetCode = it.datasetCode ?: ""
                val datasetId = SharedPreferencesManager.getInstance(requireContext())
                    .getDatasetIdForCode(datasetCode)
                val usage = LexiUsageEvents.basicDocUsage(
                    "lmo-mono-openinteractions", "${it.id}", datasetId.toString(), datasetCode
                )
                ServiceCallUtils.mApplication.lexiUsageManager.logUsage(usage)
            }
            // Runs the same path as the sheet's Interactions item, which logs its own usage event
            // too.
            handleInteractionsMenuItemClick()
        }

        @JavascriptInterface
        fun shouldShowOpenInteractionsButton(): Boolean =
            viewModel.monographMenuStructure.value?.interactionsItem != null

        @JavascriptInterface
        fun sendIbnSearchedUsageEvent(
            searchTerm: String,
            countryCode: String,
            countryName: String
        ) {
            val usageData = getDocFieldMap()
            usageData["searchQuery"] = searchTerm
            usageData["countryCode"] = countryCode
            usageData["countryName"] = countryName
            ServiceCallUtils.mApplication.lexiUsageManager.logUsage(LexiUsageEvents.ibnSearchTapped(usageData))
        }

        @JavascriptInterface
        fun onAbbreviationsLinkClicked () {
            // Adds the PDF fragment on top of the monograph container and puts it on the back
            // stack, so Back returns to the document.
            requireActivity().supportFragmentManager.beginTransaction()
                .add(
                    R.id.fragmentContainerMonograph,
                    PdfViewerFragment.newInstance("countryAbbreviations.pdf")
                )
                .addToBackStack(null)
                .commit()
        }

        /**
         * A new map on every call; with no monograph the docId becomes the text "null", because a
         * null in a string template prints that way.
         */
        private fun getDocFieldMap(): HashMap<String, Any?> {
            val usageData = HashMap<String, Any?>()
            usageData["datasetCode"] = monograph?.datasetCode
            usageData["docId"] = "${monograph?.id}"
            return usageData
        }
    }

    private fun reorderFields() {
        // Replaces the container with the reorder screen under the back-stack name "reorder";
        // without an activity nothing happens.
        val manager = activity?.supportFragmentManager
        val transaction =
            manager?.beginTransaction()
                ?.replace(R.id.fragmentContainerMonograph, ReorderFieldsFragment())
                ?.addToBackStack("reorder")
        transaction?.commit()
    }

    private fun handleRemoveFromFavorites() {

        val removeFromFavoritesUsage = LexiUsageEvents.globalUsageWithTime("lmo-overflow-menu-unbookmark")
        ServiceCallUtils.mApplication.lexiUsageManager.logUsage(removeFromFavoritesUsage)

        viewModel.removeFromFavourite(ServiceCallUtils.mApplication.accountManager)
        // The literal "$1" in the message is replaced with the title; when the result contains "<"
        // it is shown as HTML, so tags in the title are rendered rather than printed.
        val removedText = resources.getString(R.string.removed_from_favorites_message)
            .replace("\$1", viewModel.monograph.value?.first()?.title.toString())

        if (removedText.contains("<")) {
            Toast.makeText(
                requireContext(),
                HtmlCompat.fromHtml(removedText, HtmlCompat.FROM_HTML_MODE_LEGACY),
                Toast.LENGTH_SHORT
            ).show()
        } else {
            Toast.makeText(requireContext(), removedText, Toast.LENGTH_SHORT).show()
        }
    }

    private fun handleAddToFavorites() {
        val addToFavoritesUsage = LexiUsageEvents.globalUsageWithTime("lmo-overflow-menu-bookmark")
        ServiceCallUtils.mApplication.lexiUsageManager.logUsage(addToFavoritesUsage)

        viewModel.addToFavourite(LexiApplication.getApplication().accountManager)
        // Same toast rule as removal: "$1" becomes the first monograph's title, and text
        // containing "<" is rendered as HTML.
        val monographTitle = viewModel.monograph.value?.first()?.title
        val addedText =
            resources.getString(R.string.added_to_favorites_message)
                .replace("\$1", monographTitle.toString())

        if (addedText.contains("<")) {
            Toast.makeText(
                requireContext(),
                HtmlCompat.fromHtml(addedText, HtmlCompat.FROM_HTML_MODE_LEGACY),
                Toast.LENGTH_SHORT
            ).show()
        } else {
            Toast.makeText(requireContext(), addedText, Toast.LENGTH_SHORT).show()
        }
    }

    private fun handlePediatricMenuItemClick() {
        val pediatricUsage = LexiUsageEvents.globalUsageWithTime("lmo-overflow-menu-pediatric")
        // Opens the same document in the fixed pediatric dataset; popupMenu enables this item only
        // when that dataset code is in the downloaded list.
        openMonographWithUsageEvent("pedip_f", 261, pediatricUsage)
    }

    private fun handleAdultMenuItemClick() {
        val adultUsage = LexiUsageEvents.globalUsageWithTime("lmo-overflow-menu-adult")
        // Opens the same document in the fixed adult dataset; popupMenu enables this item only
        // when that dataset code is in the downloaded list.
        openMonographWithUsageEvent("pated_f", 259, adultUsage)
    }

    private fun openMonographWithUsageEvent(
        datasetCode: String,
        datasetId: Int,
        usageEvent: Usage
    ) {
        ServiceCallUtils.mApplication.lexiUsageManager.logUsage(usageEvent)
        // Nothing happens without a globalId. Online, the document opens by global id and dataset
        // id; offline, by global id and dataset code, with an empty second argument and false.
        viewModel.monograph.value?.first()?.globalId?.let { globalId ->
            if (LexiApplication.isOnline()) {
                (activity)?.apply {
                    startActivity(
                        MonographActivity.getIntentWithGlobalId(
                            requireActivity(),
                            globalId.toString(),
                            datasetId
                        )
                    )
                }
            } else {
                (activity)?.apply {
                    startActivity(
                        MonographActivity.getIntent(
                            requireActivity(),
                            globalId.toString(),
                            "",
                            datasetCode,
                            false
                        )
                    )
                }
            }
        }
    }

    private fun handleDrugIdMenuItemClick() {
        val drugIdUsage = LexiUsageEvents.globalUsageWithTime("lmo-overflow-menu-drugid")
        ServiceCallUtils.mApplication.lexiUsageManager.logUsage(drugIdUsage)
        viewModel.monograph.value?.first()?.globalId?.let { globalId ->
            val drugIDserviceCalls = DrugIdGlobalIDSelection.createNewDrugIdGlobalIDSelection(globalId.toInt())
            val drugIDResultActivity = Intent(activity, DrugIDResultActivity::class.java)
            drugIDResultActivity.putExtra("selectionType", "globalIdSelection")
            (activity?.application as? LexiApplication)?.setDrugIdSelection(drugIDserviceCalls)
            activity?.startActivity(drugIDResultActivity)
        }
    }

    private fun handleInteractionsMenuItemClick() {
        val interactionUsageEvent = LexiUsageEvents.globalUsageWithTime("lmo-overflow-menu-interact")
        ServiceCallUtils.mApplication.lexiUsageManager.logUsage(interactionUsageEvent)
        // Usage is logged before these checks, so it is recorded even when no application or
        // analysis item allows the screen to open.
        val application = activity?.application as? LexiApplication ?: return
        val selection = application.interactAnalysisSelection
        viewModel.monographMenuStructure.value?.let {
            val interactionsMenuItem = it.interactionsItem
            val analysis = interactionsMenuItem?.analysisItem
            val interactant = analysis ?: return
            // The item goes into the section with id 0 of the shared interact selection; if that
            // section is missing, the interactions screen still opens without it.
            val interactSection = selection.sections.find { section -> section.sectionID == 0 }
            interactSection?.addItem(interactant)
            val interactIntent = Intent(activity, InteractActivity::class.java)
            interactIntent.putExtra("analysis_key", 1)
            interactIntent.putExtra("open_results", true)
            startActivity(interactIntent)
        }
    }

    private fun handleIVCompatibilityMenuItemClick() {
        val ivCompatUsageEvent =
            LexiUsageEvents.globalUsageWithTime("lmo-overflow-menu-ivcompat")
        ServiceCallUtils.mApplication.lexiUsageManager.logUsage(ivCompatUsageEvent)
        val application = activity?.application as? LexiApplication ?: return
        val ivCompDb = application.accountManager.ivcDatabase
            ?: return
        // While the IV database is applying updates, a dialog names the database in place of "$1"
        // and nothing else happens.
        if (ivCompDb.isApplyUpdating) {
            AlertDialog.Builder(requireContext())
                .setTitle(getString(R.string.database_is_updating_title))
                .setMessage(getString(R.string.database_is_applying_updates).replace("\$1", ivCompDb.title))
                .setPositiveButton(R.string.ok_button_text, null)
                .show()
            return
        }
        viewModel.monograph.value?.let { lexiMonographList ->
            val globalId = lexiMonographList.firstOrNull()?.globalId ?: return@let
            // If no toc item matches the global id, or its index type is neither 1 nor 2, no item
            // is added, but the IV compatibility screen still opens for contentId.
            ivCompDb.getTocItemByDocumentGlobalId(globalId.toString())?.let { tocItem ->
                AnalysisItem(ivCompDb, tocItem.tocId, tocItem.name, tocItem.documentId)
                    .also { ivcAnalysisItem ->
                        // Index type 1 goes to section 0, index type 2 to section 4
                        when (tocItem.indexTypeId) {
                            1 -> 0
                            2 -> 4
                            else -> null
                        }?.let { desiredSectionId ->
                            application.analysisSelection.sections
                                .find { it.sectionID == desiredSectionId }
                                ?.addItem(ivcAnalysisItem)
                        }
                    }
            }
            val ivcompatIntent = Intent(activity, IVCompatActivity::class.java)
            ivcompatIntent.putExtra(
                "analysis_key", 2
            )
            ivcompatIntent.putExtra("auto_analyze_from_monograph", true)
            ivcompatIntent.putExtra("contentId", globalId.toInt())
            startActivity(ivcompatIntent)
        }
    }

    private fun printDocument() {
        val printUsageEvent = LexiUsageEvents.globalUsageWithTime("lmo-overflow-menu-print")
        ServiceCallUtils.mApplication.lexiUsageManager.logUsage(printUsageEvent)
        // Prints whatever page the WebView has loaded, under the job name of the app name followed
        // by " Document"; printing stops if the WebView gives no adapter.
        val mPrintManager = activity?.getSystemService(Context.PRINT_SERVICE) as PrintManager
        val jobName = getString(R.string.app_name) + " Document"
        val printAdapter = binding.wvMonoContent.createPrintDocumentAdapter(jobName) ?: return
        mPrintManager.print(jobName, printAdapter, PrintAttributes.Builder().build())
    }

    private fun toggleFindInView(label: TextView? = bottomToolbarFindLabel) {
        // Toggles the find bar and switches the toolbar label between find and hide; the search
        // state is left as it is.
        if (barFindIn.root.visibility == View.VISIBLE) {
            barFindIn.root.visibility = View.GONE
            label?.setText(R.string.find_in)
        } else {
            barFindIn.root.visibility = View.VISIBLE
            label?.setText(R.string.hide_find)
        }
    }

    private fun scrollToObjectId(objectId: String?) {
        // Blank ids are ignored; the id is placed inside a quoted JavaScript string, and
        // scrollIntoView(true) lines the element up with the top of the view.
        if (objectId.isNullOrBlank()) return
        val js = """
            var anchor = document.getElementById('$objectId'); if (anchor) { anchor.scrollIntoView(true); }
        """.trimIndent()
        binding.wvMonoContent.evaluateJavascript(js, null)
    }

    private fun loadOutlineFragment() {
        try {
            // The outline lives in a child fragment in outlineView. commitNow adds it at once, so
            // the findFragmentById call right after sees it, and its content is refreshed from the
            // first monograph's fields on every load.
            binding.monographDrawerLayout.findViewById<FrameLayout?>(R.id.outlineView)?.let {
                if (childFragmentManager.findFragmentById(R.id.outlineView) == null) {
                    childFragmentManager
                        .beginTransaction()
                        .replace(R.id.outlineView, MonographOutlineFragment())
                        .commitNow()
                }
                (childFragmentManager.findFragmentById(R.id.outlineView) as? MonographOutlineFragment)?.loadOutlineContent(viewModel.monograph.value?.firstOrNull()?.fields)

                // The click observer is registered only once per view; each outline click closes
                // the drawer and scrolls to the chosen element.
                if (!outlineClickObserved) {
                    outlineClickObserved = true
                    viewModel.outlineItemClicked.observe(viewLifecycleOwner) { objectId ->
                        (activity as? MonographActivity)?.closeOutlineDrawer()
                        scrollToObjectId(objectId)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun syncOutlineDrawerState() {
        // Does nothing if the host is not a MonographActivity; otherwise opens or closes the
        // drawer to match the tracked flag.
        val monographActivity = activity as? MonographActivity ?: return
        if (outlineDrawerShouldBeOpen) {
            monographActivity.openOutlineDrawer()
        } else {
            monographActivity.closeOutlineDrawer()
        }
    }

    private fun isOutlineDrawerOpen(): Boolean {
        val outlineDrawer = binding.monographDrawerLayout.findViewById<View>(R.id.outline_drawer)
        // Reports open if either the tracked flag or the drawer layout says open, so the state
        // saved during a transition leans toward open.
        return outlineDrawerShouldBeOpen || binding.monographDrawerLayout.isDrawerOpen(outlineDrawer)
    }

    companion object {
        /**
         * The prefix is passed to the page's highlight and clear functions, so clearing removes
         * only highlights made by find.
         */
        private const val kFindResultPrefix = "Mono"
        private const val STATE_OUTLINE_DRAWER_OPEN = "state_outline_drawer_open"
    }

}
