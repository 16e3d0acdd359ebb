/*
 * Preferences screen. It builds a RecyclerView menu of modules, shows and edits the history size
 * stored in notesDb, and binds the monograph outline switch to SharedPreferencesManager. A tap on
 * a menu row either opens the theme bottom sheet or navigates through NavigationManager. Picking a
 * theme reapplies day/night mode and redraws the menu. onResume and onNetworkStateChanged keep the
 * adapter and the history size text current. Changing the history size or the outline switch logs
 * a usage event through LexiApplication.lexiUsageManager.
 */
package com.torretro.android.core.activity.v2

import android.content.Context
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torretro.android.core.adapters.MenuViewAdapter
import com.torretro.android.core.dao.HistoryDatabase
import com.torretro.android.core.dao.NotesDatabase
import com.torretro.android.core.databinding.ActivityPreferencesBinding
import com.torretro.android.core.enums.Module
import com.torretro.android.core.interfaces.OnItemClickListener
import com.torretro.android.core.managers.NavigationManager
import com.torretro.android.core.managers.SharedPreferencesManager
import com.torretro.android.core.model.LexiApplication
import com.torretro.android.core.network.general.NetworkSensitiveUIState
import com.torretro.android.core.usage.LexiUsageEvents
import com.torretro.android.core.utils.AppUtil
import com.torretro.android.core.utils.MenuUtils
import com.torretro.android.core.utils.OSThemeFunctions
import com.torretro.android.core.views.HistorySizeBottomSheetFragment
import com.torretro.android.core.views.ThemeBottomSheetFragment
import kotlin.LazyThreadSafetyMode
import org.koin.android.ext.android.getKoinScope
import org.koin.core.annotation.KoinInternalApi

@OptIn(KoinInternalApi::class)
class PreferencesActivity : BaseNavigationActivity() {

    private lateinit var binding: ActivityPreferencesBinding
    private lateinit var recyclerView: RecyclerView
    private lateinit var context: Context
    private var menuAdapter: MenuViewAdapter? = null
    /**
     * This initializer runs during construction, before onCreate, so mAccountManager must already
     * be set once the base class constructor finishes.
     */
    val notesDb: NotesDatabase = mAccountManager.notesDb
    private val sharedPreferencesManager: SharedPreferencesManager by lazy {
        SharedPreferencesManager.getInstance(this@PreferencesActivity)
    }
    private val appUtil: AppUtil by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoinScope().get<AppUtil>()
    }

    init {
        // The activity stores itself as the context used later by the menu adapter, its layout
        // manager and navigation.
        context = this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPreferencesBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupMenuLayout()
        setupHistorySize()
        setupOutlineToggle()

    }

    override fun onResume() {
        super.onResume()
        // Redraws every menu row and re-reads the history size, so the screen shows current values
        // whenever it comes back to the foreground.
        menuAdapter?.notifyDataSetChanged()
        binding.historySizeNumber.text = notesDb.historySize.toString()
    }

    override fun currentModule(): Module = Module.Preferences

    override fun onNetworkStateChanged(newState: NetworkSensitiveUIState) {
        super.onNetworkStateChanged(newState)
        // Passes true only for IS_HIDDEN. Every other network state passes false.
        menuAdapter?.updateItem(newState == NetworkSensitiveUIState.IS_HIDDEN)
    }

    private fun setupHistorySize() {
        binding.historySizeNumber.text = notesDb.historySize.toString()

        binding.historySizeNumber.setOnClickListener {
            // The event is logged before the sheet opens, so it is recorded even if no size is
            // then chosen.
            val usage = LexiUsageEvents.globalUsageWithTime("lmo-pref-settings-historysize")
            (application as LexiApplication).lexiUsageManager.logUsage(usage)
            showHistorySizeBottomSheet()
        }
    }

    private fun showHistorySizeBottomSheet() {
        val bottomSheet = HistorySizeBottomSheetFragment.newInstance(notesDb.historySize)

        // A HistoryDatabase is fetched on each selection, using the application, this activity and
        // the Android-managed path from appUtil.
        bottomSheet.setOnSizeSelected { size ->
            val db =  HistoryDatabase.getInstance(
                    application as LexiApplication,
                    this@PreferencesActivity,
                    appUtil.getAndroidManagedPath()
            )

            // The new size is stored first: the trim reads it.
            notesDb.historySize = size
            db.trimExcessHistory()

            // The label is set from the chosen size rather than read back from notesDb.
            binding.historySizeNumber.text = size.toString()
        }

        bottomSheet.show(supportFragmentManager, "HistorySizeBottomSheet")
    }

    private fun setupOutlineToggle() {
        // The saved value is applied before the listener is attached, so setting it here neither
        // writes the preference back nor logs an event.
        binding.showOutlineToggle.isChecked = sharedPreferencesManager.isMonographOutlineEnabled

        binding.showOutlineToggle.setOnCheckedChangeListener { _, isChecked ->
            sharedPreferencesManager.isMonographOutlineEnabled = isChecked

            // For example, switching the toggle off logs "lmo-show-outline-toggle-disabled".
            val eventCode = if (isChecked) {
                "lmo-show-outline-toggle-enabled"
            } else {
                "lmo-show-outline-toggle-disabled"
            }
            (application as LexiApplication).lexiUsageManager.logUsage(LexiUsageEvents.globalUsageWithTime(eventCode))
        }
    }

    private fun setupMenuLayout() {
        recyclerView = binding.mainRecycler
        val layoutManager = LinearLayoutManager(context)
        recyclerView.layoutManager = layoutManager
        val listItems = MenuUtils.preferencesMenuItems()
        // If the application is not a LexiApplication, the safe cast yields null and the
        // Developers entry is left out.
        val developersMenuEnabled = (application as? LexiApplication)?.isDevelopersMenuEnabled() ?: false
        if (developersMenuEnabled) {
            // Appends Developers after the standard preference items, which needs the returned
            // list to be mutable.
            listItems.add(Module.Developers)
        }
        menuAdapter =
            MenuViewAdapter(
                context,
                listItems,
                null,
                object : OnItemClickListener<Module> {
                    override fun onItemClick(module: Module) {
                        // Theme is handled on this screen through a bottom sheet. Every other
                        // module is opened through NavigationManager.
                        if (module == Module.Theme) {
                            showThemeBottomSheet()
                        } else {

                            NavigationManager.goToModule(context, module)
                        }

                    }
                },
                networkWatcher.isConnected()
            )
        recyclerView.adapter = menuAdapter
    }

    private fun showThemeBottomSheet() {
        val bottomSheet = ThemeBottomSheetFragment.newInstance()

        bottomSheet.setOnThemeSelected { theme ->
            OSThemeFunctions.setNewDefaultTheme(this, theme)
            // The new default theme is stored first, then applyDayNight reapplies night mode to
            // this activity. After that the menu rows are redrawn.
            delegate.applyDayNight()
            menuAdapter?.notifyDataSetChanged()
        }

        bottomSheet.show(supportFragmentManager, "ThemeBottomSheet")
    }
}
