/*
 * Tests the settings-area screens against a signed-in app: history, bookmarks, preferences, text
 * size, app info, the EULA and the developers screen. Each test seeds the history or favourites
 * databases through the app object, launches a screen, then either taps views or calls listeners
 * and callbacks directly. Afterwards it checks the started intent, the stored data or the shown
 * text. The private helpers make RecyclerView rows available without a real layout pass, and reach
 * the swipe callback by reflection.
 */
package com.torretro.android.core

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.torretro.android.core.activity.v2.AppInfoActivity
import com.torretro.android.core.activity.v2.BookmarksActivity
import com.torretro.android.core.activity.v2.ContactUsActivity
import com.torretro.android.core.activity.v2.ContentPolicyActivity
import com.torretro.android.core.activity.v2.DevelopersActivity
import com.torretro.android.core.activity.v2.EulaActivity
import com.torretro.android.core.activity.v2.HistoryActivity
import com.torretro.android.core.activity.v2.MySubscriptionsActivity
import com.torretro.android.core.activity.v2.PreferencesActivity
import com.torretro.android.core.activity.v2.ProdListActivity
import com.torretro.android.core.activity.v2.TextSizeActivity
import com.torretro.android.core.activity.v2.UserFeaturesActivity
import com.torretro.android.core.couchbase.monograph.MonographActivity
import com.torretro.android.core.dao.LibraryDatabase
import com.torretro.android.core.model.LibraryDocument
import com.torretro.android.core.utils.OSThemeFunctions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/** History, bookmarks, preferences, text size, app info, the EULA and the developers screen. */
class SettingsTest : LexiAppTest() {

    /**
     * Fails the test with an AssertionError when the account has no ldrugs database, so doc()
     * never builds a document without one.
     */
    private fun libraryDatabase(): LibraryDatabase =
        app.accountManager.getDocumentDatabase("ldrugs") ?: throw AssertionError("no ldrugs library database")

    /**
     * The same number is passed as both numeric arguments, so a document built with id 2 uses 2
     * for both.
     */
    private fun doc(id: Int, title: String) = LibraryDocument(libraryDatabase(), id, id, title)

    private fun recycler(activity: Activity): RecyclerView = activity.findViewById(R.id.recycler_view)

    /**
     * Requires the adapter to be a DocumentAdapter with a non-null data set; the row titles come
     * from each document's name.
     */
    private fun titles(list: RecyclerView): List<String> =
        (list.adapter as com.torretro.android.core.adapters.DocumentAdapter).dataSet!!.map { it.name }

    private fun callback(list: RecyclerView): ItemTouchHelper.Callback {
        // ItemTouchHelper adds itself to the list as an item decoration when attached, so the last
        // such decoration is the helper most recently attached.
        val helper = (0 until list.itemDecorationCount).map { list.getItemDecorationAt(it) }
            .filterIsInstance<ItemTouchHelper>().last()
        // mCallback is private, so reflection is used to reach it. The tests then call onSwiped
        // directly instead of simulating a drag gesture.
        return ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }
            .get(helper) as ItemTouchHelper.Callback
    }

    private fun holder(list: RecyclerView, position: Int): RecyclerView.ViewHolder {
        idle()
        val exactly = View.MeasureSpec.EXACTLY
        // Measures and lays out the list at an exact 1000 by 4000 pixels so that rows are bound.
        // Without this, findViewHolderForAdapterPosition returns null and the !! on the next line
        // throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, exactly), View.MeasureSpec.makeMeasureSpec(4000, exactly))
        list.layout(0, 0, 1000, 4000)
        return list.findViewHolderForAdapterPosition(position)!!
    }

    private fun clickSnackbarUndo(activity: Activity) {
        // Waits 100 ms of looper time so the Snackbar is added to the window before its action
        // view is searched for.
        idle(100)
        val action = activity.window.decorView.findViewById<View>(com.google.android.material.R.id.snackbar_action)
        assertNotNull("undo snackbar", action)
        action.performClick()
        idle()
    }

    @Test
    fun historyOpensSwipesWithUndoAndClears() {
        signIn(this)
        app.historyDb.clearHistory()
        app.historyDb.storeDocument(doc(1, "First monograph"))
        app.historyDb.storeDocument(doc(2, "Second monograph"))
        // the access date is the time in milliseconds
        app.historyDb.db.rawQuery("select max(access_date) from history", null).use {
            // access_date must lie within one minute of now, which only holds if it is stored in
            // milliseconds rather than seconds.
            it.moveToFirst(); assertTrue(Math.abs(it.getDouble(0) - System.currentTimeMillis()) < 60_000)
        }

        val history = launch(HistoryActivity::class.java)
        idle()
        val list = recycler(history)
        assertEquals(2, list.adapter!!.itemCount)

        // open: the newest entry opens its monograph (content delivery is on)
        holder(list, 0).itemView.performClick()
        assertEquals(MonographActivity::class.java.name, nextStarted(history)?.component?.className)

        // swipe to delete, then undo
        callback(list).onSwiped(holder(list, 0), ItemTouchHelper.LEFT)
        // The swipe removes the entry from the database at once, and the Snackbar's undo puts it
        // back, restoring both the row count and the adapter.
        assertEquals(1, app.historyDb.documentsInHistory.size)
        clickSnackbarUndo(history)
        assertEquals(2, app.historyDb.documentsInHistory.size)
        assertEquals(2, list.adapter!!.itemCount)

        // clear all, confirmed
        history.findViewById<View>(R.id.app_contextual_menu).findViewById<View>(R.id.rightButton).performClick()
        idle()
        val confirm = history.supportFragmentManager.findFragmentByTag("Alert Dialog Fragment") as DialogFragment
        (confirm.dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(app.historyDb.documentsInHistory.isEmpty())
        assertEquals(View.VISIBLE, history.findViewById<View>(R.id.empty_message).visibility)
    }

    @Test
    fun bookmarksOpenReorderAndSwipeWithUndo() {
        signIn(this)
        app.favoritesDb.clearFavorites()
        app.favoritesDb.storeDocument(doc(1, "First monograph"))
        app.favoritesDb.storeDocument(doc(2, "Second monograph"))
        app.favoritesDb.storeDocument(doc(3, "Third monograph"))
        // The expected row order is read from the database rather than assumed from the insertion
        // order.
        val before = app.favoritesDb.documentsInFavorites.map { it.name }

        val bookmarks = launch(BookmarksActivity::class.java)
        idle()
        var list = recycler(bookmarks)
        assertEquals(before, titles(list))

        holder(list, 0).itemView.performClick()
        assertEquals(MonographActivity::class.java.name, nextStarted(bookmarks)?.component?.className)

        // swipe to delete, then undo
        list = recycler(bookmarks)
        callback(list).onSwiped(holder(list, 0), ItemTouchHelper.LEFT)
        assertEquals(2, app.favoritesDb.documentsInFavorites.size)
        clickSnackbarUndo(bookmarks)
        assertEquals(3, app.favoritesDb.documentsInFavorites.size)
        // Edit: drag the first to the second place, Done stores the order
        val edit = bookmarks.findViewById<View>(R.id.app_contextual_menu).findViewById<TextView>(R.id.rightButton)
        edit.performClick(); idle()
        list = recycler(bookmarks)
        val current = titles(list)
        (list.adapter as com.torretro.android.core.adapters.DocumentAdapter).onItemMove(0, 1) // the drag helper's move
        edit.performClick(); idle()
        // onItemMove(0, 1) swaps the first two rows, so titles [A, B, C] are stored as [B, A, C].
        val reordered = listOf(current[1], current[0], current[2])
        assertEquals(reordered, app.favoritesDb.documentsInFavorites.map { it.name })

    }

    @Test
    fun preferencesOpenEntriesThemeHistorySizeAndOutline() {
        signIn(this)
        app.historyDb.clearHistory()
        (1..12).forEach { app.historyDb.storeDocument(doc(it, "Monograph $it")) }
        val prefs = launch(PreferencesActivity::class.java)
        idle()
        val menu = prefs.findViewById<RecyclerView>(R.id.main_recycler)
        // Zero measure specs are UNSPECIFIED, then a fixed layout binds the menu rows so they can
        // be clicked by position.
        menu.measure(0, 0); menu.layout(0, 0, 1000, 4000)
        val developers = app.isDevelopersMenuEnabled()
        // Positions 0 to 2 are subscriptions, text size and theme. A fourth entry, developers,
        // exists only when the developers menu is enabled.
        assertEquals(if (developers) 4 else 3, menu.adapter!!.itemCount)

        menu.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(MySubscriptionsActivity::class.java.name, nextStarted(prefs)?.component?.className)
        menu.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals(TextSizeActivity::class.java.name, nextStarted(prefs)?.component?.className)
        if (developers) {
            menu.findViewHolderForAdapterPosition(3)!!.itemView.performClick()
            assertEquals(DevelopersActivity::class.java.name, nextStarted(prefs)?.component?.className)
        }

        // history size 10 trims the 12 entries
        prefs.findViewById<View>(R.id.history_size_number).performClick(); idle()
        val sizeSheet = prefs.supportFragmentManager.findFragmentByTag("HistorySizeBottomSheet")!!
        // Choosing 10 both stores the size and trims the 12 seeded history entries to 10, and the
        // label on the screen follows.
        sizeSheet.requireView().findViewById<View>(R.id.history_option_10).performClick(); idle()
        assertEquals(10, app.accountManager.notesDb.historySize)
        assertEquals(10, app.historyDb.documentsInHistory.size)
        assertEquals("10", prefs.findViewById<TextView>(R.id.history_size_number).text.toString())

        // outline toggle
        val outline = prefs.findViewById<android.widget.CompoundButton>(R.id.show_outline_toggle)
        val was = outline.isChecked
        outline.performClick()
        // The outline setting is read through the Koin-registered SharedPreferencesManager, and a
        // click must invert whatever value it had.
        assertEquals(!was, org.koin.core.context.GlobalContext.get().get<com.torretro.android.core.managers.SharedPreferencesManager>().isMonographOutlineEnabled)
        // theme sheet: dark
        menu.findViewHolderForAdapterPosition(2)!!.itemView.performClick(); idle()
        val themeSheet = prefs.supportFragmentManager.findFragmentByTag("ThemeBottomSheet")!!
        themeSheet.requireView().findViewById<View>(R.id.option_dark_mode).performClick()
        val themes = app.resources.getStringArray(R.array.theme_selection)
        // The default theme is stored as the theme_selection string at DARK_THEME_POSITION, not as
        // an index.
        assertEquals(themes[OSThemeFunctions.DARK_THEME_POSITION], OSThemeFunctions.getDefaultTheme(app))

    }

    @Test
    fun textSizeSliderStepsAndReset() {
        signIn(this)
        val screen = launch(TextSizeActivity::class.java)
        val seeker = screen.findViewById<SeekBar>(R.id.font_size_seeker)
        // The percentage is the progress plus 50, so the range 0 to 250 maps to 50 % to 300 %, and
        // 50 maps to 100 %.
        assertEquals(250, seeker.max)
        // The listener is called directly with fromUser true, as if dragged; 104 gives 154 %,
        // which is stored rounded to 150.
        shadowOf(seeker).onSeekBarChangeListener.onProgressChanged(seeker, 104, true) // 154 % rounds to 150
        assertEquals(150, app.accountManager.notesDb.monographFontSizePercentage)
        // Setting the progress in code also reaches the listener, so 250 is stored as 300 %.
        seeker.progress = 250
        assertEquals(300, app.accountManager.notesDb.monographFontSizePercentage)
        screen.findViewById<View>(R.id.text_size_reset_button).performClick()
        assertEquals(100, app.accountManager.notesDb.monographFontSizePercentage)
        // Reset stores 100 % and moves the thumb back to progress 50.
        assertEquals(50, seeker.progress)
    }

    @Test
    fun appInfoOpensContactTermsPrivacyAndContentPolicy() {
        signIn(this)
        val info = launch(AppInfoActivity::class.java)
        val menu = info.findViewById<RecyclerView>(R.id.main_recycler)
        menu.measure(0, 0); menu.layout(0, 0, 1000, 4000)
        // The four entries are contact at 0, EULA at 1, privacy policy at 2 and content policy at
        // 3.
        assertEquals(4, menu.adapter!!.itemCount)
        menu.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(ContactUsActivity::class.java.name, nextStarted(info)?.component?.className)
        menu.findViewHolderForAdapterPosition(3)!!.itemView.performClick()
        assertEquals(ContentPolicyActivity::class.java.name, nextStarted(info)?.component?.className)

        // The EULA and privacy entries first show a confirmation dialog. Its positive button
        // starts a browser intent whose data is exactly the URL string resource.
        for ((position, url) in listOf(1 to R.string.eula_url, 2 to R.string.privacy_policy_url)) {
            menu.findViewHolderForAdapterPosition(position)!!.itemView.performClick(); idle()
            clickPositive(org.robolectric.shadows.ShadowDialog.getLatestDialog())
            idle()
            val browser = nextStarted(info)
            assertEquals(app.getString(url), browser?.data?.toString())
        }
    }

    /** The EULA screen as started at app start: the disclaimer with Accept; offline the network error shows, online the product list syncs and the screen finishes with RESULT_OK. */
    @Test
    fun eulaAcceptSyncsTheProductListOrShowsTheNetworkError() {
        signIn(this)
        val eula = launch(EulaActivity::class.java, EulaActivity.intentWithBundle(app, true))
        // The disclaimer is loaded from the app's bundled assets, so it shows even offline.
        assertEquals("file:///android_asset/disclaimer.html", shadowOf(eula.findViewById<android.webkit.WebView>(R.id.wvDisclaimerText)).lastLoadedUrl)
        val accept = eula.findViewById<View>(R.id.btnAcceptDisclaimer)
        assertTrue(accept.isShown)

        val cm = app.getSystemService(android.net.ConnectivityManager::class.java)
        val network = cm.activeNetworkInfo
        shadowOf(cm).setActiveNetworkInfo(null)
        accept.performClick()
        val networkError = app.getString(R.string.network_error_title)
        // Offline, Accept must bring up the network-error dialog and leave the screen open.
        assertTrue(waitUntil { ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).title } == networkError })
        assertTrue(!eula.isFinishing)

        shadowOf(cm).setActiveNetworkInfo(network)
        accept.performClick()
        // Once back online, the product list sync must finish and the screen must close with
        // RESULT_OK.
        assertTrue(waitUntil { eula.isFinishing })
        assertEquals(Activity.RESULT_OK, shadowOf(eula).resultCode)
    }

    @Test
    fun developersScreenShowsAndActs() {
        signIn(this)
        // What the manifest's androidx.startup provider does at process start (Robolectric does not run it)
        for (name in listOf("sDelegatedInstance", "sDefaultInstance")) {
            // Both static WorkManager instances are cleared first, because WorkManager.initialize
            // throws when an instance from an earlier test is still set.
            androidx.work.impl.WorkManagerImpl::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }
        androidx.work.WorkManager.initialize(app, androidx.work.Configuration.Builder().build())
        val dev = launch(DevelopersActivity::class.java)
        idle()
        assertEquals(
            org.koin.core.context.GlobalContext.get().get<com.torretro.android.core.managers.SharedPreferencesManager>().getDeviceIdKeychain(),
            dev.findViewById<TextView>(R.id.textViewDeviceIdentifierValue).text.toString()
        )
        dev.findViewById<View>(R.id.prodlist).performClick()
        assertEquals(ProdListActivity::class.java.name, nextStarted(dev)?.component?.className)
        dev.findViewById<View>(R.id.textViewUserFeatures).performClick()
        assertEquals(UserFeaturesActivity::class.java.name, nextStarted(dev)?.component?.className)
        // Checks the first service started since the activity started.
        val service = shadowOf(app).nextStartedService
        assertEquals(
            com.torretro.android.core.couchbase.CouchbaseUpdateDatasetsService::class.java.name,
            service?.component?.className
        )

        dev.findViewById<View>(R.id.textViewSetTestSyncInFiveSeconds).performClick()
        // Scheduling the test sync only confirms itself with a toast, which is the only effect
        // checked here.
        assertEquals(app.getString(R.string.developer_test_sync_scheduled), ShadowToast.getTextOfLatestToast())
        dev.findViewById<View>(R.id.textViewForceContentUpdateNow).performClick()
        assertEquals("Forcing immediate module update...", ShadowToast.getTextOfLatestToast())

        dev.findViewById<TextView>(R.id.sync_interval_override_number).text = "42"
        dev.findViewById<View>(R.id.set_sync_button).performClick()
        // After Set, the field still shows the entered interval.
        assertEquals("42", dev.findViewById<TextView>(R.id.sync_interval_override_number).text.toString())
        // An empty field clears the override.
        dev.findViewById<TextView>(R.id.sync_interval_override_number).text = ""
        dev.findViewById<View>(R.id.set_sync_button).performClick()
        // An empty field is stored as no override, so the getter returns null.
        assertNull(com.torretro.android.core.managers.SharedPreferencesManager.getInstance(app).getSyncIntervalOverride())
    }
}

/** Presses the positive button of an AlertDialog of either kind. */
internal fun clickPositive(dialog: android.app.Dialog) {
    // Handles both the AppCompat and the framework AlertDialog; any other dialog fails the test.
    // The main looper is then idled so work posted by the click runs before the caller checks
    // results.
    when (dialog) {
        is AlertDialog -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        is android.app.AlertDialog -> dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        else -> throw AssertionError("not an alert dialog: $dialog")
    }
    shadowOf(android.os.Looper.getMainLooper()).idle()
}

/** All texts of a view tree, in order. */
internal fun texts(view: View): List<String> = when (view) {
    is TextView -> listOf(view.text.toString())
    is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}
