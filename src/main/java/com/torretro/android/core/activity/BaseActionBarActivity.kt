/*
 * Base activity that sets up a navigation drawer and toolbar, tracks network state, binds to
 * UpdateService and reacts to database update events. onCreate registers a receiver for the update
 * service's broadcast actions, and either setContentView overload then runs setupView to build the
 * drawer and action bar. onStart binds the service and onStop unbinds it. onCreateOptionsMenu
 * starts a network-state collector. Progress, finish and apply-ready events from an
 * UpdatableDatabase drive the bottom progress layout, dialogs and launches of module activities.
 * An apply-ready event that arrives without window focus is parked in mPendingEvent and replayed
 * by onWindowFocusChanged.
 */
package com.torretro.android.core.activity

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.IBinder
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.core.app.TaskStackBuilder
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.navigation.NavigationView
import com.torretro.android.core.R
import com.torretro.android.core.SyncOnStartupEventListener
import com.torretro.android.core.activity.v2.BaseActivity
import com.torretro.android.core.dao.CalcDatabase
import com.torretro.android.core.dao.DrugIdDatabase
import com.torretro.android.core.dao.IVCDatabase
import com.torretro.android.core.dao.InteractDatabase
import com.torretro.android.core.dao.LibraryDatabase
import com.torretro.android.core.dao.UpdatableDatabase
import com.torretro.android.core.enums.Module
import com.torretro.android.core.fragment.AlertDialogFragment
import com.torretro.android.core.fragment.NoModuleFragment
import com.torretro.android.core.model.LexiApplication
import com.torretro.android.core.network.general.NetworkSensitiveUIState
import com.torretro.android.core.service.ApplyUpdateEventListener
import com.torretro.android.core.service.UpdatableDatabaseProgresssEventListener
import com.torretro.android.core.service.UpdateService
import com.torretro.android.core.utils.DrawerUtil
import com.torretro.android.core.utils.Log
import com.torretro.android.core.views.AppContextualMenu

import java.util.EventObject

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Subclasses supply currentModule and a layout that has drawer_layout, navigation_view,
 * navigation_recycler_view, menu_toolbar, updateStatusTextView and updateProgressBar. The casts
 * with as in setupView throw if any of these views is missing.
 */
abstract class BaseActionBarActivity : BaseActivity(),
    UpdatableDatabaseProgresssEventListener, ApplyUpdateEventListener, SyncOnStartupEventListener {

    /**
     * Stays null until setupView runs. Every use is null-safe, so drawer calls made before
     * setContentView do nothing.
     */
    private var drawerUtil: DrawerUtil? = null
    /**
     * Set only through setUpdatableDatabase. The progress, focus and apply-update handlers read it
     * to decide what to show and which module activity to open.
     */
    @JvmField
    protected var mUpdatableDatabase: UpdatableDatabase? = null
    private var mBaseActivityHelper: BaseActivityHelper? = null
    @JvmField
    protected var appContextualMenu: AppContextualMenu? = null
    private var mUpdateService: UpdateService? = null
    /**
     * True only between onServiceConnected and either onServiceDisconnected or onStop.
     */
    private var mBound: Boolean = false
    /**
     * Holds the result of bindService, so unbindService is called only when the bind request
     * succeeded.
     */
    private var mBindRequested: Boolean = false
    /**
     * Kept so that a second call to setupNetworkTracker cancels the earlier collector before it
     * starts a new one.
     */
    private var networkTrackerJob: Job? = null
    private var mUpdateStatusTextView: TextView? = null
    private var mUpdateProgressBar: ProgressBar? = null
    /**
     * Holds the apply-update event that canApplyUpdate received while the window lacked focus.
     * onWindowFocusChanged replays it and then clears it.
     */
    protected var mPendingEvent: EventObject? = null
    /**
     * Mirrors window focus. Error dialogs, apply-update prompts and the launches of module
     * activities only happen while it is true.
     */
    protected var mActivityHasFocus: Boolean = false
    /**
     * Replaced in onCreate by the list of active modules, with the home label at index 0.
     */
    private var mAllModules: MutableList<String> = java.util.ArrayList();

    /**
     * Assigned in onCreateOptionsMenu before the network tracker starts, because
     * onNetworkStateChanged reads it.
     */
    private lateinit var settingsMenuItem: MenuItem
    /**
     * Routes the update service's five broadcast actions to their handlers and ignores any other
     * action. All handlers except the error one are open hooks with empty bodies.
     */
    var updateServiceReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                "lexicomp.updateservice.actions.check.started" -> {
                    onCheckForUpdatesStarted(intent)
                }
                "lexicomp.updateservice.actions.apply.started" -> {
                    onApplyUpdatesStarted(intent)
                }
                "lexicomp.updateservice.actions.apply.errored" -> {
                    onApplyUpdatesError(intent)
                }
                "lexicomp.updateservice.actions.check.completed" -> {
                    onCheckForUpdatesCompleted(intent)
                }
                "lexicomp.updateservice.actions.apply.completed" -> {
                    onApplyUpdatesCompleted(intent)
                }
            }
        }
    }

    /**
     * Passed to DrawerUtil in setupView.
     */
    protected abstract fun currentModule(): Module

    /**
     * Called from onCreate. RECEIVER_NOT_EXPORTED keeps other apps from delivering to this
     * receiver. The filter lists exactly the actions that updateServiceReceiver handles.
     */
    private fun registerReceivers() {
        val i = IntentFilter()
        i.addAction("lexicomp.updateservice.actions.check.started")
        i.addAction("lexicomp.updateservice.actions.check.completed")
        i.addAction("lexicomp.updateservice.actions.apply.started")
        i.addAction("lexicomp.updateservice.actions.apply.completed")
        i.addAction("lexicomp.updateservice.actions.apply.errored")
        ContextCompat.registerReceiver(this, updateServiceReceiver, i, ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    /**
     * Called from onDestroy, which pairs it with the registration made in onCreate.
     */
    private fun unregisterReceivers() {
        unregisterReceiver(updateServiceReceiver)
    }

    open fun onCheckForUpdatesStarted(intent: Intent) {
    }

    /**
     * Does nothing when the intent carries no error extra. The dialog appears only while the
     * activity has focus, so an error that arrives without focus is dropped.
     */
    private fun onApplyUpdatesError(intent: Intent) {
        val e = intent.getSerializableExtra("lexicomp.updateservice.extras.error") as Exception?

        if (e != null) {
            // Runs the dialog code through runOnUiThread so that the fragment transaction happens
            // on the main thread.
            runOnUiThread{
                if (mActivityHasFocus) {
                    val alertDialogFragment = AlertDialogFragment.newInstance(
                        getString(R.string.update_error),
                        getString(R.string.ok_button_text),
                        e.message
                    )
                    alertDialogFragment.setAlertDialogFragmentListener(object :
                        AlertDialogFragment.AlertDialogFragmentListener {
                        override fun alertDialogFragmentPositive() {
                            // Pressing OK broadcasts the apply-completed action. This activity's
                            // own receiver then routes it to onApplyUpdatesCompleted.
                            sendBroadcast(Intent("lexicomp.updateservice.actions.apply.completed"))
                        }

                        override fun alertDialogFragmentNegative() {
                        }
                    })
                    alertDialogFragment.show(supportFragmentManager.beginTransaction(), "dialog")
                }
            }
        }
    }

    open fun onCheckForUpdatesCompleted(intent: Intent) {
    }

    open fun onApplyUpdatesStarted(intent: Intent) {
    }

    open fun onApplyUpdatesCompleted(intent: Intent) {
    }

    // Defines callbacks for service binding, passed to bindService()
    private val mConnection = object : ServiceConnection {

        // The cast to LocalBinder works only when the service runs in this process.
        // onUpdateServiceConnected is called after mBound is already true, so overrides see a
        // bound state.
        override fun onServiceConnected(className: ComponentName,
                                        service: IBinder) {
            val binder = service as UpdateService.LocalBinder
            mUpdateService = binder.service
            mBound = true
            onUpdateServiceConnected()
        }

        // Only clears the flag. mUpdateService keeps its reference, but isUpdating checks mBound
        // first.
        override fun onServiceDisconnected(name: ComponentName) {
            mBound = false
        }
    }

    open fun onUpdateServiceConnected() {
    }

    /**
     * The receiver is registered before the helper is created, so update broadcasts are heard from
     * the start.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        registerReceivers()
        mBaseActivityHelper = BaseActivityHelper(this)
        val extras = intent.extras
        // Active modules are re-initialised when the activity is restored from saved state or when
        // the launch intent contains a showSearchView extra. A plain first launch reuses the
        // modules already held by the application.
        if (savedInstanceState != null || extras != null && extras.containsKey("showSearchView")) {
            LexiApplication.getApplication().initActiveModules()
        }

        mAllModules = LexiApplication.getApplication().activeModules
        // Inserts the home label at position 0. For example, active modules [A, B] become [Home,
        // A, B].
        mAllModules.add(0, getResources().getString(R.string.home_text))
    }

    /**
     * Both setContentView overloads call setupView, so the drawer and toolbar are wired whichever
     * overload a subclass uses.
     */
    override fun setContentView(layoutResId: Int) {
        super.setContentView(layoutResId)
        setupView()
    }

    override fun setContentView(view: View?) {
        super.setContentView(view)
        setupView()
    }

    /**
     * DrawerUtil is built with a snapshot of the current connectivity, and later changes reach it
     * through onNetworkStateChanged. The toolbar must be set as the support action bar before the
     * supportActionBar calls, or they would hit null and be skipped.
     */
    private fun setupView() {
        val drawerLayout: DrawerLayout = findViewById(R.id.drawer_layout)
        val navigationView: NavigationView = findViewById(R.id.navigation_view)
        val recyclerView: RecyclerView = findViewById(R.id.navigation_recycler_view)
        drawerUtil = DrawerUtil(this, navigationView, drawerLayout, recyclerView,
            currentModule(), networkWatcher.isConnected())
        drawerUtil?.setupNavigation()
        setSupportActionBar(findViewById<View>(R.id.menu_toolbar) as Toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        mUpdateStatusTextView = findViewById<View>(R.id.updateStatusTextView) as TextView
        mUpdateProgressBar = findViewById<View>(R.id.updateProgressBar) as ProgressBar
        appContextualMenu = findViewById(R.id.app_contextual_menu)

        // Get the drawable resource and convert it to a Drawable object
        val drawable: Drawable? = ContextCompat.getDrawable(this, R.drawable.ic_baseline_arrow_back_ios_24)

        // Set the Drawable as the Up button icon
        supportActionBar?.setHomeAsUpIndicator(drawable)
    }

    /**
     * The receiver and helper are torn down before super.onDestroy.
     */
    override fun onDestroy() {
        unregisterReceivers()
        mBaseActivityHelper?.onDestroy()
        super.onDestroy()
    }

    /**
     * unbindService does not trigger onServiceDisconnected, so mBound is cleared here directly,
     * whether or not a bind was requested.
     */
    override fun onStop() {
        mBaseActivityHelper?.onStop()
        super.onStop()
        if (mBindRequested) {
            unbindService(mConnection)
            mBindRequested = false
        }
        mBound = false
    }

    /**
     * Binds on every start. BIND_AUTO_CREATE creates the service if it is not already running.
     */
    override fun onStart() {
        super.onStart()
        mBaseActivityHelper?.onStart()

        // Bind the update service to this activity, creating it if needed
        val updateServiceIntent = Intent(this, UpdateService::class.java)
        mBindRequested = bindService(updateServiceIntent, mConnection, Context.BIND_AUTO_CREATE)
    }

    /**
     * Evaluates as (mBound && status == WORKING) || !mBound. It returns true while unbound, for
     * example before the connection callback arrives, and true while bound with a WORKING status.
     * It returns false only when bound with any other status.
     */
    fun isUpdating(): Boolean {
        return mBound && mUpdateService?.status == UpdateService.Status.WORKING || !mBound
    }

    override fun onCompletedSyncOnStartup(event: EventObject): Boolean {
        // Returns false when the helper has not been created yet.
        return mBaseActivityHelper?.onCompletedSyncOnStartup(event) ?: false
    }

    fun handleDeviceNotRegistered() {
        mBaseActivityHelper?.handleDeviceNotRegistered()
    }

    /**
     * A null argument is ignored and the current database is kept. A non-null database is stored
     * and then given this activity through onAcquireApplyUpdateLock.
     */
    fun setUpdatableDatabase(updatableDatabase: UpdatableDatabase?) {
        if (updatableDatabase != null) {
            mUpdatableDatabase = updatableDatabase
            updatableDatabase.onAcquireApplyUpdateLock(this)
        }
    }

    val isDrawerOpen: Boolean
        get() = drawerUtil?.isDrawerOpen() ?: false

    fun closeDrawer() {
        drawerUtil?.closeDrawer()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        drawerUtil?.onConfigurationChanged()
    }

    /**
     * Back closes an open drawer first and only otherwise leaves the screen.
     */
    override fun onBackPressed() {
        if (drawerUtil != null && drawerUtil!!.isDrawerOpen()) {
            drawerUtil?.closeDrawer()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Clicks on a custom action view do not reach onOptionsItemSelected, so the action view gets
     * its own listener that opens the drawer. The tracker starts only after settingsMenuItem is
     * assigned, because its collector reads that item.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)
        settingsMenuItem = menu.findItem(R.id.home_menu)
        settingsMenuItem.actionView?.setOnClickListener {
            drawerUtil?.openDrawer()
        }
        setupNetworkTracker()
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * The Up button goes through onBackPressed, so it closes an open drawer before it navigates
     * back. super.onOptionsItemSelected is called in every case.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.home_menu) {
            drawerUtil?.openDrawer()
        } else if (item.itemId == android.R.id.home){
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The job lives in lifecycleScope, which cancels it when the activity is destroyed. Cancelling
     * the earlier job first prevents two collectors after the menu is created again.
     */
    private fun setupNetworkTracker() {
        networkTrackerJob?.cancel()
        networkTrackerJob = lifecycleScope.launch {
            networkWatcher.subscribe().collect {
                onNetworkStateChanged(it)
            }
        }
    }

    /**
     * The drawer is told about the change first. The warning icon shows only for IS_VISIBLE. Any
     * other state makes it INVISIBLE, so it keeps its space in the layout.
     */
    internal fun onNetworkStateChanged(newState: NetworkSensitiveUIState) {
        val warningImage = settingsMenuItem.actionView?.findViewById<ImageView>(R.id.warningImage)
        drawerUtil?.onNetworkChanged(newState)
        when (newState) {
            NetworkSensitiveUIState.IS_VISIBLE -> {
                warningImage?.visibility = View.VISIBLE
            }
            else -> {
                warningImage?.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Posts a change only when the layout exists and is currently VISIBLE. A missing or already
     * hidden layout is left as it is.
     */
    protected fun hideProgressBar() {
        val progressLayout = findViewById<View>(R.id.progressLayout)
        if (progressLayout != null && progressLayout.visibility == View.VISIBLE) {
            runOnUiThread { progressLayout.visibility = View.GONE }
        }
    }

    /**
     * Determines whether the bottom progress bar should be hidden based on the activity and database classes. The bottom progress bar should be hidden if the activity is an instance of IVCompatActivity and the database is an instance of IVCDatabase and that database is already on the device.
     *
     */
    private fun shouldHideBottomUpdateProgress(updatableDatabase: UpdatableDatabase): Boolean {
        return this is IVCompatActivity && updatableDatabase is IVCDatabase && updatableDatabase.exists()
    }

    /**
     * Events are ignored until a database has been set. After that, the event's own source is used
     * and may be a different database. The IV compatibility check runs before the isBeingUpdated
     * check, so that case always hides the bar.
     */
    override fun onDatabaseUpdateProgress(event: EventObject) {
        if (mUpdatableDatabase == null) return
        val sourceObject = event.source

        if (sourceObject is UpdatableDatabase) {
            val updatableDatabase = sourceObject
            if (shouldHideBottomUpdateProgress(updatableDatabase)) {
                hideProgressBar()
                return
            }

            // Only show progress while the database is being updated
            if (!updatableDatabase.isBeingUpdated) return

            if (mUpdateStatusTextView != null && mUpdateProgressBar != null) {
                runOnUiThread {
                    val progressLayout = findViewById<View>(R.id.progressLayout)
                    val updateTitle = findViewById<TextView>(R.id.updateTitleTextView)

                    // Only a GONE layout is switched to VISIBLE. A layout that is INVISIBLE stays
                    // invisible.
                    if (progressLayout.visibility == View.GONE) {
                        progressLayout.visibility = View.VISIBLE
                    }
                    // Make sure the update title text view is not visible
                    updateTitle.visibility = View.GONE
                    mUpdateStatusTextView?.text = updatableDatabase.statusText
                    // percentComplete is converted with toInt, so a fractional value such as 42.9
                    // shows as 42.
                    mUpdateProgressBar?.progress = updatableDatabase.percentComplete.toInt()
                }
            } else {
                // Reached when the layout lacks either update view. The event is then only logged.
                Log.w("Lexicomp",
                    "Can't handle event because layout doesn't include updateStatusTextView or updateProgressBar.  In order to subscribe to this event your layout must include update_progress_layout.  See main_single_pane.xml for an example. ")
            }
        }
    }

    /**
     * Always hides the progress layout first. Each module database type then opens its activity,
     * but only with focus. A library database shows a toast even without focus. Any other source
     * type only hides the layout.
     */
    override fun onDatabaseUpdateFinished(event: EventObject) {
        val sourceObject = event.source

        if (sourceObject is UpdatableDatabase) {
            val updatableDatabase = sourceObject
            runOnUiThread {
                // 1. Hide the progress layout
                val progressLayout = findViewById<View>(R.id.progressLayout)
                progressLayout?.visibility = View.GONE

                // 2. Handle updates depending on which update occurred
                if (updatableDatabase is DrugIdDatabase) {
                    if (mActivityHasFocus) {
                        // addParentStack adds the declared parent chain of UpdateActivity, and the
                        // module activity is added on top. startActivities launches them as a
                        // fresh task, so Back from the module walks that parent chain.
                        val activityBuilder = TaskStackBuilder.create(this@BaseActionBarActivity)
                        activityBuilder.addParentStack(UpdateActivity::class.java)
                        val updateDrugID = Intent(this@BaseActionBarActivity, DrugIDActivity::class.java)
                        activityBuilder.addNextIntent(updateDrugID)
                        activityBuilder.startActivities()
                    }
                } else if (updatableDatabase is InteractDatabase) {
                    if (mActivityHasFocus) {
                        val activityBuilder = TaskStackBuilder.create(this@BaseActionBarActivity)
                        activityBuilder.addParentStack(UpdateActivity::class.java)
                        val updateInteract = Intent(this@BaseActionBarActivity, InteractActivity::class.java)
                        activityBuilder.addNextIntent(updateInteract)
                        activityBuilder.startActivities()
                    }
                } else if (updatableDatabase is IVCDatabase) {
                    if (mActivityHasFocus) {
                        val activityBuilder = TaskStackBuilder.create(this@BaseActionBarActivity)
                        activityBuilder.addParentStack(UpdateActivity::class.java)
                        val updateIVCompat = Intent(this@BaseActionBarActivity, IVCompatActivity::class.java)
                        activityBuilder.addNextIntent(updateIVCompat)
                        activityBuilder.startActivities()
                    }
                } else if (updatableDatabase is CalcDatabase) {
                    if (mActivityHasFocus) {
                        val activityBuilder = TaskStackBuilder.create(this@BaseActionBarActivity)
                        activityBuilder.addParentStack(UpdateActivity::class.java)
                        val updatePCC = Intent(this@BaseActionBarActivity, CalcActivity::class.java)
                        activityBuilder.addNextIntent(updatePCC)
                        activityBuilder.startActivities()
                    }
                } else if (updatableDatabase is LibraryDatabase) {
                    // Joins the title and the status with a space. For example, title "Library"
                    // and status "updated" give "Library updated".
                    val toastText = java.lang.String.format("%s %s",
                        updatableDatabase.title, updatableDatabase.statusText)
                    Toast.makeText(applicationContext, toastText, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // The flag is updated before the replay, so canApplyUpdate sees focus and does not park
        // the event again.
        this.mActivityHasFocus = hasFocus

        // When focus returns, run a pending apply-update event if there is one; otherwise
        // hide the update progress layout if an update is waiting to be applied
        if (hasFocus && mPendingEvent != null) {
            canApplyUpdate(mPendingEvent!!)
            mPendingEvent = null
        } else if (mUpdatableDatabase != null && hasFocus && mUpdatableDatabase!!.isWaitingToApplyUpdate) {
            hideProgressBar()
        }
    }

    /**
     * The database has finished updating.  If the activity has focus, display a message to the
     * user asking if they want to switch to the updated database now.
     *
     * @param event
     */
    override fun canApplyUpdate(event: EventObject) {
        // Don't apply update  while the activity is in the background
        // Record the pending event and run it once the activity gets focus again
        if (!this@BaseActionBarActivity.mActivityHasFocus) {
            // The newest unfocused event replaces any earlier pending one.
            this@BaseActionBarActivity.mPendingEvent = event
            return
        }

        runOnUiThread {
            // If the no-module fragment is showing, replace it with the module that just updated,
            // otherwise give the user a pop-up asking if they want to apply the update
            if (supportFragmentManager.findFragmentByTag(NO_MODULE_TAG) != null) {
                // With the no-module fragment showing, the update is applied at once without
                // asking. An unsupported database type is still told to apply before the method
                // logs and returns.
                mUpdatableDatabase?.notifyThreadToApplyUpdates()
                val newModule: String
                if (mUpdatableDatabase is InteractDatabase) {
                    newModule = getString(R.string.interact)

                } else if (mUpdatableDatabase is DrugIdDatabase) {
                    newModule = getString(R.string.drugid)
                } else if (mUpdatableDatabase is IVCDatabase) {
                    newModule = getString(R.string.ivcompat)
                } else if (mUpdatableDatabase is CalcDatabase) {
                    newModule = getString(R.string.calc)
                } else {
                    Log.w(
                        "Lexicomp",
                        String.format("%s is not supported", mUpdatableDatabase.toString())
                    )
                    return@runOnUiThread
                }
                val ft = supportFragmentManager
                    .beginTransaction()
                // Reusing NO_MODULE_TAG means that later apply events still find this fragment and
                // take the same branch.
                ft.replace(R.id.FragmentContent,
                    NoModuleFragment.newInstance(newModule), NO_MODULE_TAG)
                ft.commit()
            } else {
                val applyUpdateTitle = resources.getString(R.string.apply_update_title)
                val applyUpdateButton = resources.getString(R.string.apply_update_confirmation)
                val cancelUpdateButton = resources.getString(R.string.apply_update_negative)
                val databaseTitle = mUpdatableDatabase?.title
                var alertMessage: String? = null

                if (databaseTitle != null) {
                    val messageTemplate = resources.getString(R.string.apply_update_message)
                    // The message template holds "$1" where the database title goes
                    alertMessage = Regex("\\$1").replace(messageTemplate, databaseTitle)
                }

                val alertDialogFragment = AlertDialogFragment.newInstance(applyUpdateTitle, applyUpdateButton, cancelUpdateButton, alertMessage)
                val ft = supportFragmentManager.beginTransaction()
                // Any earlier apply dialog is removed in the same transaction, so only one is
                // shown. addToBackStack lets Back pop this transaction.
                val prevDialog = supportFragmentManager.findFragmentByTag("applyUpdateDialogFragment")
                prevDialog?.let { ft.remove(it) }
                ft.addToBackStack(null)
                // Not cancelable, so the user must press one of the two buttons.
                alertDialogFragment.setCancelable(false)

                alertDialogFragment.setAlertDialogFragmentListener(
                    object : AlertDialogFragment.AlertDialogFragmentListener {
                        // Applies the update and then reopens the matching module activity over
                        // UpdateActivity's parent stack. Any other database type is applied
                        // without a launch.
                        override fun alertDialogFragmentPositive() {
                            mUpdatableDatabase!!.notifyThreadToApplyUpdates()

                            if (mUpdatableDatabase is InteractDatabase) {
                                val activityBuilder = TaskStackBuilder.create(this@BaseActionBarActivity)
                                activityBuilder.addParentStack(UpdateActivity::class.java)
                                val updateInteract =
                                    Intent(this@BaseActionBarActivity, InteractActivity::class.java)
                                activityBuilder.addNextIntent(updateInteract)
                                activityBuilder.startActivities()
                            } else if (mUpdatableDatabase is DrugIdDatabase) {
                                val activityBuilder = TaskStackBuilder.create(this@BaseActionBarActivity)
                                activityBuilder.addParentStack(UpdateActivity::class.java)
                                val updateIntent =
                                    Intent(this@BaseActionBarActivity, DrugIDActivity::class.java)
                                activityBuilder.addNextIntent(updateIntent)
                                activityBuilder.startActivities()
                            } else if (mUpdatableDatabase is IVCDatabase) {
                                val activityBuilder = TaskStackBuilder.create(this@BaseActionBarActivity)
                                activityBuilder.addParentStack(UpdateActivity::class.java)
                                val updateIntent =
                                    Intent(this@BaseActionBarActivity, IVCompatActivity::class.java)
                                activityBuilder.addNextIntent(updateIntent)
                                activityBuilder.startActivities()
                            } else if (mUpdatableDatabase is CalcDatabase) {
                                val activityBuilder = TaskStackBuilder.create(this@BaseActionBarActivity)
                                activityBuilder.addParentStack(UpdateActivity::class.java)
                                val updateIntent =
                                    Intent(this@BaseActionBarActivity, CalcActivity::class.java)
                                activityBuilder.addNextIntent(updateIntent)
                                activityBuilder.startActivities()
                            }
                        }

                        // Declining only hides the bottom progress layout. The update is not
                        // applied.
                        override fun alertDialogFragmentNegative() {
                            this@BaseActionBarActivity.hideProgressBar()
                        }
                    })

                alertDialogFragment.show(ft, "applyUpdateDialogFragment")
            }
        }
    }

    companion object {
        /**
         * Used both to detect the no-module fragment and to tag the fragment that replaces it.
         */
        protected const val NO_MODULE_TAG = "noModuleFound"
    }
}
