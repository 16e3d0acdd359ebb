package com.torretro.android.core.activity.v2

import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider

import com.ce.view.floatingsearchview.FloatingSearchView
import com.ce.view.floatingsearchview.util.Util
import com.torretro.android.core.R
import com.torretro.android.core.couchbase.search.SearchResultsActivity
import com.torretro.android.core.dao.AccountManager
import com.torretro.android.core.enums.Module
import com.torretro.android.core.managers.NavigationManager
import com.torretro.android.core.managers.SharedPreferencesManager
import com.torretro.android.core.model.LexiApplication
import com.torretro.android.core.model.search.SearchResultMap
import com.torretro.android.core.network.general.NetworkWatcher
import com.torretro.android.core.search.SearchHandler
import com.torretro.android.core.search.SearchHandlerBuilder
import com.torretro.android.core.search.SearchHandlerCallBack
import com.torretro.android.core.service.edge.ServerInfoDataManager
import com.torretro.android.core.utils.AlertUtils
import com.torretro.android.core.utils.DimensionUtils
import com.torretro.android.core.utils.OSThemeFunctions
import com.torretro.android.core.views.ATProgressDialog
import com.torretro.android.core.views.AppContextualMenu
import com.torretro.android.core.views.BaseLexiDialog

import org.koin.android.ext.android.inject

/**
 * Shared base for the app's screens: reapplies the theme when it changes, wires up the toolbar and
 * floating search view whenever content is set, and runs the IAP and SSO expiry checks on every
 * resume.
 */
abstract class BaseActivity : AppCompatActivity() {

    val networkWatcher: NetworkWatcher by inject()
    private val sharedPrefs: SharedPreferencesManager by inject()
    private var isSSOAuthenticating: Boolean = false
    var mApplication: LexiApplication = LexiApplication.getApplication()
    val mAccountManager: AccountManager = mApplication.accountManager

    private val baseViewModelFactory: BaseViewModelFactory by inject()
    private val viewModel: BaseViewModel by lazy {
        ViewModelProvider(this, baseViewModelFactory)[BaseViewModel::class.java]
    }

    suspend fun liveSearch(searchTerm: String, datasetCode: String): SearchResultMap? {
        return viewModel.liveSearch(searchTerm, datasetCode)
    }

    var mThemeOnCreate: String? = null
    private var mCircularProgressView: ATProgressDialog? = null
    var mAppContextualMenu: AppContextualMenu? = null
    var mFloatingSearchView: FloatingSearchView? = null
    var mFocusableContainer: View? = null
    var mSearchHandler: SearchHandler? = null
    var mDimBackgroundLayout: View? = null

    /**
     * Applies day/night theme to the activity and remembers the theme it was created with.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Day/night is applied before the theme is recorded, so the stored value is what onRestart
        // compares against.
        delegate.applyDayNight()
        mThemeOnCreate = OSThemeFunctions.getDefaultTheme(this)
    }

    override fun onRestart() {
        super.onRestart()

        val currentTheme = OSThemeFunctions.getDefaultTheme(this)
        // equals also covers a null stored theme; recreate() rebuilds the screen so the new theme
        // applies.
        if (!currentTheme.equals(mThemeOnCreate)) {
            recreate()
        }
    }

    /**
     * Overrides setContentView to automatically set up common UI components.
     * Handles the layout inflation and common view setup in one place.
     *
     * @param layoutResID The layout resource ID to inflate
     */
    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        // Runs after super so findViewById searches the newly set layout; views missing from a
        // layout leave the matching fields null.
        setupView()
    }

    /**
     * Overrides setContentView to handle View objects and set up common UI components.
     * Allows for custom views while still maintaining common setup.
     *
     * @param view The custom view to set as the content
     */
    override fun setContentView(view: View?) {
        super.setContentView(view)
        setupView()
    }

    /**
     * Sets up common view components used across activities.
     * Centralizes initialization of toolbar and search view.
     */
    private fun setupView() {
        mAppContextualMenu = findViewById(R.id.app_contextual_menu)

        setupToolbar()
        setupSearchView()
    }

    /**
     * Initializes the toolbar.
     */
    private fun setupToolbar() {
        // toolbarId() is called twice, and each call does its own lookup; a subclass returning
        // null skips action bar setup entirely.
        if (toolbarId() != null) {
            setSupportActionBar(toolbarId())
            supportActionBar?.setDisplayShowTitleEnabled(false)
        }
    }

    /**
     * Returns the toolbar to be used.
     * Can be overridden by child activities if needed.
     */
    open fun toolbarId(): Toolbar? {
        return findViewById(R.id.menu_toolbar)
    }

    /**
     * Displays a blocking progress dialog.
     * Prevents user interaction during long-running operations.
     */
    fun startBlockRefreshing() {
        // The dialog is reused until onPause clears it, so a call after resume creates a fresh
        // one.
        if (mCircularProgressView == null) {
            mCircularProgressView = ATProgressDialog(this, true)
        }
        // Skips showing on a finishing activity, whose window can no longer host a dialog.
        if (!isFinishing) {
            mCircularProgressView?.show()
        }

    }

    /**
     * Dismisses the blocking progress dialog.
     * Safe to call even if dialog hasn't been shown.
     */
    fun stopBlockRefreshing() {
        // Null means start was never called or onPause already cleared the dialog; a debug toast
        // is shown and nothing is dismissed.
        if (mCircularProgressView == null) {
            AlertUtils.showDebugToast("You need to make sure you call startBlockRefreshing first", this)
            return
        }
        mCircularProgressView?.let {
            if (it.isShowing && !isFinishing) {
                it.dismiss()
            }
        }
    }

    /**
     * Handles app state tracking on resume.
     * Checks for SSO expiration and validates expiration date for IAP app.
     */
    override fun onResume() {
        super.onResume()
        checkIAPExpiration()

        mSearchHandler?.onActivityResume()
        checkSSOExpiration()
    }

    private fun checkSSOExpiration() {
        // Skipped on the login and startup screens and for users who are not logged-in SSO users.
        // Offline runs only the offline expiry check; online refreshes the token only once it has
        // expired.
        if (sharedPrefs.isSsoUser && this !is LoginActivity && this !is StartupActivity && sharedPrefs.isLoggedIn)
            if (!LexiApplication.isOnline()) mApplication.msalAuthenticationManager.expirationCheckInOfflineMode()
            else if (sharedPrefs.isSsoTokenExpired()) mApplication.msalAuthenticationManager.updateTokenSilently()
    }

    /**
     * Cleans up resources and dismisses any active dialogs.
     */
    override fun onPause() {
        super.onPause()

        // Dismiss dialog if showing
        if (mCircularProgressView?.isShowing ?: false) {
            mCircularProgressView?.dismiss()
        }

        // Clear reference to unused dialog
        mCircularProgressView = null

        // Pause the search handler
        mSearchHandler?.onActivityPause()
    }

    override fun onSupportNavigateUp(): Boolean {
        // Sent through onBackPressed so a focused search bar is cleared before the screen is left.
        onBackPressed()
        return true
    }

    /**
     * Handles the back button press to dismiss the FloatingSearchView if it is focused.
     * If the FloatingSearchView is not focused, it calls the default back press behavior.
     */
    override fun onBackPressed() {
        // A focused search bar takes the back press; the activity is left only on the next one.
        mFloatingSearchView?.let {
            if (it.isSearchBarFocused) {
                it.clearFocus()
                return
            }
        }
        super.onBackPressed()

    }

    /**
     * Always returns true, marking the event as handled.
     */
    fun showFloatingSearchView(): Boolean {
        toggleSearchView(true)
        return true
    }

    open fun showExpiredDatasetAlertHistory(name: String?) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(String.format(getString(R.string.dataset_expired_title), name))
                .setMessage(R.string.dataset_expired_message)
                .setPositiveButton(R.string.ok_button_text) { dialog, _ ->
                    run {
                        dialog.dismiss()
                    }
                }
                .show()
    }

    open fun showExpiredDatasetorModuleAlert(
        name: String?,
        isModule: Boolean = false,
        datasetCode: String? = null,
        deleteCheck: DialogInterface.OnClickListener
    ) {

        val builder = AlertDialog.Builder(this, R.style.ExpiredAlertDialogStyle)

        builder.setTitle(String.format(getString(R.string.dataset_expired_title), name))
            .setNegativeButton(R.string.delete_all_expired, deleteCheck)
            .setNeutralButton(getString(R.string.cancel_button_text), deleteCheck)

        val serverDatamanager = ServerInfoDataManager.getInstance(this)
        // A message is added only for a dataset code that is not non-renewable; with no code, or a
        // non-renewable one, the dialog shows only its title and buttons.
        if (datasetCode != null) {
            if (!serverDatamanager.isNonRenewableDataset(datasetCode)) builder.setMessage(R.string.dataset_expired_message)
        }
        // All three buttons share deleteCheck, so the listener has to tell them apart by the
        // button index it receives.
        if (isModule) builder.setPositiveButton(getString(R.string.delete_module), deleteCheck)
        else builder.setPositiveButton(getString(R.string.delete_database), deleteCheck)

        val dialog = builder.create()

        dialog.show()

        // Must run after show(): AlertDialog.getButton returns null until the dialog has been
        // created, and every call below dereferences its result.
        formattingChanges(dialog)
    }

    /**
     * Handles the FloatingSearchView click event.
     *
     * This function determines the appropriate action to take when the search view is clicked,
     * based on the user's network connectivity and account status.
     *
     * The following scenarios are handled:
     * 1. **No Internet and No Books:** If the device is offline and the user has no downloaded books,
     * a dialog is shown to inform the user that a download is required.
     * 2. **Otherwise:**  If the user is online or has books, the `SearchResultsActivity` is launched
     * to allow the user to perform a search.
     */
    fun onSearchViewClicked() {
        // The dialog appears only when the device is offline and no books are downloaded; any
        // other case opens search results.
        if (!mAccountManager.hasBooks() && !LexiApplication.isOnline()) // no internet and no downloads
            BaseLexiDialog.newInstance(
                null,
                getString(R.string.download_required_to_use_this_feature_without_internet_connection),
                getString(R.string.ok),
                true
            ) {
                // Which module opens depends on whether content delivery is enabled on the server.
                if (ServerInfoDataManager.getInstance(this).isContentDeliveryFeatureEnabled()) {
                    NavigationManager.goToModule(this, Module.OfflineScreen)
                } else
                    NavigationManager.goToModule(this, Module.Update)
            }.show(supportFragmentManager, "no_books_dialog")
        else startActivity(SearchResultsActivity.createIntentWithBundle(this))
    }

    /**
     * True when no books have been downloaded.
     */
    fun checkHasNoDownloads(): Boolean  {
        return !mAccountManager.hasBooks()
    }

    private fun formattingChanges(dialog: AlertDialog) {
        val positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
        // Both delete actions are shown in red and stretched to full width; cancel is shown in
        // blue.
        positiveButton.setTextColor(Color.RED)
        centerButton(positiveButton)

        val negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
        negativeButton.setTextColor(Color.RED)
        centerButton(negativeButton)

        val neutralButton = dialog.getButton(DialogInterface.BUTTON_NEUTRAL)
        neutralButton.setTextColor(Color.BLUE)

        // Set the font size for the message
        val textView = dialog.findViewById<TextView>(android.R.id.message)
        textView?.setTextSize(17f)
    }

    private fun centerButton(button: Button) {
        // Assumes the dialog's buttons sit in a LinearLayout button bar; a different parent would
        // throw ClassCastException here.
        val layoutParams = button.layoutParams as LinearLayout.LayoutParams
        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT
        button.layoutParams = layoutParams
    }

    /**
     * Configures the FloatingSearchView and its behavior.
     *
     * This function initializes and sets up the FloatingSearchView, including:
     * - Finding the view by its ID in the layout.
     * - Creating and configuring a SearchHandler to manage search-related interactions.
     * - Defining a custom SearchHandlerCallBack to handle focus changes and determine the
     *   translation position of the search view.
     * - Setting the dim background drawable to provide a visual overlay when the search view is focused.
     * - Clearing the initial search focus.
     * - Customizing the appearance of the clear button within the search view.
     */
    fun setupSearchView() {
        mDimBackgroundLayout = findViewById(R.id.dim_background)
        mFloatingSearchView = findViewById(R.id.floating_search_view)
        mFocusableContainer = findViewById(R.id.outer_container)
        mFloatingSearchView?.run {

            mSearchHandler = SearchHandlerBuilder.aSearchHandler().withSearchView(this)
                .withActivity(this@BaseActivity)
                .withSearchHandlerCallBack(object : SearchHandlerCallBack {
                    override fun hasFocus() {
                        toggleSearchView(true)
                    }

                    override fun hasClearedFocus(isSearchMenuVisible: Boolean?) {
                        // Throws if the callback passes null; the search UI is hidden only when
                        // the search menu is not visible.
                        if (!isSearchMenuVisible!!) toggleSearchView(false)
                    }

                    override fun translationYPosition(): Int {
                        // 220 dp converted to pixels for the current screen density.
                        return Util.dpToPx(220)
                    }

                })
                .build()

            mDimBackgroundLayout?.background = mSearchHandler?.dimDrawable
            // Starts unfocused, so the dim layer stays hidden until the user taps search.
            clearSearchFocus()

            // The clear button lives in the floating search view library's own resources, not in
            // this app's.
            val clearButton: ImageView = this.findViewById(com.ce.view.R.id.clear_btn)
            clearButton.setImageResource(R.drawable.ic_search_clear)
        }
    }

    open fun toggleSearchView(showSearch: Boolean) {
        if (showSearch) {
            // The hint changes only when the launching intent carries a dataset name; otherwise
            // the previous hint stays.
            val datasetName: String? = intent.getStringExtra("DATASET_EXTRA_KEY_NAME")
            if (datasetName != null) {
                mFloatingSearchView?.setSearchHint(
                    String.format(
                        getString(R.string.search_hint_index),
                        datasetName
                    )
                )
            }
            // Content is hidden and the dim layer shown while search has focus; the else branch
            // reverses both.
            mFocusableContainer?.visibility = View.GONE
            mDimBackgroundLayout?.visibility = View.VISIBLE
            mFloatingSearchView?.setSearchFocused(true)
        } else {
            mFocusableContainer?.visibility = View.VISIBLE
            mDimBackgroundLayout?.visibility = View.GONE

            mFloatingSearchView?.run { setSearchFocused(false) }
        }
    }

    /**
     * checkIAPExpiration() checks for the IAP app expiration if it is an IAP customer.
     */
    private fun checkIAPExpiration() {
        if (!sharedPrefs.isIAPCustomer()) {
            return
        }
        val loggedIn = sharedPrefs.isLoggedIn
        // getExpirationForIAP() is compared as epoch milliseconds, so a stored 0 always counts as
        // expired. Since this runs on every resume, a logged-in user keeps seeing the dialog until
        // logged out.
        if (sharedPrefs.getExpirationForIAP() < System.currentTimeMillis()) {
            if (loggedIn) {
                showExpirationLogoutDialog()
            }
        }
    }

    /**
     * Displays a dialog to warn the user that their app subscription has expired.
     * Upon acknowledging the warning, the app logs the user out and restarts.
     */
    private fun showExpirationLogoutDialog() {
        val builder = androidx.appcompat.app.AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.iap_expiration_warning_title))
        builder.setMessage(getString(R.string.iap_expiration_warning_text))
        // Not cancelable, so the only way out is the OK button, which logs out.
        builder.setCancelable(false)
        builder.setPositiveButton(R.string.ok_button_text) { dialog, _ ->
            dialog.dismiss()
            // Logout and the token reset happen before the restart, so the restarted app starts
            // logged out.
            sharedPrefs.logoutAndRemoveDeviceId()
            //setting the iapPurchaseToken to empty here.
            sharedPrefs.iapPurchaseToken = ""
            NavigationManager.restartApp(this)
        }.create().show()
    }

    /**
     * Applies custom UI modifications to a SearchView.
     *
     * This function customizes the appearance of a SearchView by :
     * - Adjusting the layout parameters of the search edit frame.
     * - Setting a custom background drawable for the search edit frame.
     * - Changing the text and hint text colors of the search input field
     * - Applying a color filter to the search close button
     *
     * @param searchView The SearchView to be modified.
     */
    fun modifySearchUI(searchView: SearchView) {
        // Posted so the edits run after the SearchView has laid out its internal children;
        // otherwise the edit frame and text views could still be missing.
        searchView.post {
            // Adjust layout parameters
            val searchEditFrame = searchView.findViewById<View>(androidx.appcompat.R.id.search_edit_frame) as LinearLayout

            // Fill the parent width with a fixed height and a right margin
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                DimensionUtils.dpToPx(35)
            )
            params.setMargins(0, 0, DimensionUtils.dpToPx(20), 0)
            searchEditFrame.layoutParams = params

            // Set background drawable
            searchEditFrame.setBackgroundResource(R.drawable.rounded_corners_search)

            // Change text color and hint color
            val searchAutoComplete = searchView.findViewById<AutoCompleteTextView>(androidx.appcompat.R.id.search_src_text)
            searchAutoComplete.setTextColor(Color.WHITE)
            searchAutoComplete.setHintTextColor(Color.GRAY)

            // Change close icon color
            val searchClose = searchView.findViewById<ImageView>(androidx.appcompat.R.id.search_close_btn)
            searchClose.setColorFilter(Color.WHITE)
        }
    }
}
