/*
 * Builds the rows of a side menu from a list of Module values, picking each row's layout and
 * holder from the module's menuType. getItemViewType reports the enum ordinal, onCreateViewHolder
 * maps that ordinal back to a holder class, and onBindViewHolder casts to that same class, so a
 * row's type must stay the same across all three calls. The selected module is drawn disabled, and
 * clicks on badge and link rows go to the supplied listener. The flag set through updateItem,
 * together with shared preferences read at bind time, decides the offline warning icon, the
 * dataset count and whether the offline switch or its setup link appears.
 */
package com.torretro.android.core.adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.materialswitch.MaterialSwitch
import com.torretro.android.core.R
import com.torretro.android.core.couchbase.library.LibraryActivity
import com.torretro.android.core.enums.MenuType
import com.torretro.android.core.enums.Module
import com.torretro.android.core.interfaces.OnItemClickListener
import com.torretro.android.core.managers.SharedPreferencesManager
import com.torretro.android.core.model.LexiApplication
import com.torretro.android.core.usage.LexiUsageEvents
import com.torretro.android.core.utils.DatasetUtils
import com.torretro.android.core.utils.OSThemeFunctions
import com.torretro.android.core.utils.hide
import com.torretro.android.core.utils.show

import java.util.ArrayList

class MenuViewAdapter(
    internal var mContext: Context,
    private val dataSet: ArrayList<Module>,
    private var selectedModule: Module?,
    private val onItemClickListener: OnItemClickListener<Module>,
    private var isNetworkSensitiveUiHidden: Boolean = false,
    private val onRequestCloseDrawer: (() -> Unit)? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Both colors are resolved once from mContext when the adapter is built, then reused by every
     * inner holder on each bind.
     */
    private var textColor = ContextCompat.getColor(mContext, R.color.menu_item_text_color)
    private var textColorDisabled = ContextCompat.getColor(mContext, R.color.menu_item_text_color_disabled)


    /**
     * Stores the flag and rebinds every row, because it drives the OfflineScreen warning icon:
     * while the flag is false that row shows filled_warning, while true it shows no icon.
     */
    fun updateItem(currentNetworkState: Boolean) {
        this.isNetworkSensitiveUiHidden = currentNetworkState
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Any ordinal not matched below falls back to a separator row, so an unknown type still
        // gets a view.
        return if (viewType == MenuType.Basic_Badge.ordinal) {
            BasicMenuBadgeViewHolder(inflater.inflate(R.layout.row_menu_basic_badge, parent, false))
        } else if (viewType == MenuType.Seperator.ordinal) {
            SeparatorMenuViewHolder(inflater.inflate(R.layout.row_menu_separator, parent, false))
        } else if (viewType == MenuType.Basic_Link.ordinal) {
            BasicMenuLinkViewHolder(inflater.inflate(R.layout.row_menu_basic_link, parent, false))
        } else if (viewType == MenuType.Basic_Switch.ordinal) {
            BasicMenuSwitchViewHolder(inflater.inflate(R.layout.row_menu_basic_switch, parent, false))
        } else {
            SeparatorMenuViewHolder(inflater.inflate(R.layout.row_menu_separator, parent, false))
        }
    }

    override fun getItemViewType(position: Int): Int {
        val menuItem = dataSet[position]
        // Using the ordinal as view type lets RecyclerView pool and reuse holders separately per
        // MenuType.
        return menuItem.menuType.ordinal
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, listPosition: Int) {
        val menuItem = dataSet[listPosition]
        // Each cast assumes getItemViewType returned the same menuType for this position, which
        // holds only while dataSet changes are followed by a notify call. Switch rows get no row
        // click listener; their interaction is wired inside the holder.
        when (menuItem.menuType) {
            MenuType.Basic_Badge -> {
                val eh = holder as BasicMenuBadgeViewHolder
                eh.bindView(menuItem, selectedModule)
                eh.itemView.setOnClickListener { onItemClickListener.onItemClick(menuItem) }
            }

            MenuType.Basic_Link -> {
                val eh = holder as BasicMenuLinkViewHolder
                eh.bindView(menuItem, selectedModule)
                eh.itemView.setOnClickListener { onItemClickListener.onItemClick(menuItem) }
            }

            MenuType.Basic_Switch -> {
                val eh = holder as BasicMenuSwitchViewHolder
                eh.bindView(menuItem)
            }

            MenuType.Seperator -> {
                val eh = holder as SeparatorMenuViewHolder
                eh.bindView(menuItem, selectedModule)
            }
        }
    }

    override fun getItemCount(): Int {
        return dataSet.size
    }


    inner class BasicMenuBadgeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val titleTextView = itemView.findViewById<TextView>(R.id.menu_title)
        private val disclosureImageView = itemView.findViewById<ImageView>(R.id.menu_disclosure)
        private val detailTextView = itemView.findViewById<TextView>(R.id.menu_detail)
        private val separatorView = itemView.findViewById<View>(R.id.view)

        fun bindView(menuItem: Module, selectedModule: Module?) {

            var displayName = menuItem.displayName
            // The OfflineScreen title gets the downloaded dataset count appended, read fresh on
            // every bind; for example a display name X with 3 downloaded datasets shows "X (3)".
            if (menuItem == Module.OfflineScreen) {
                val dataSetCount = DatasetUtils(SharedPreferencesManager.getInstance(mContext))
                displayName = "$displayName (${dataSetCount.getDownloadDatasetCount()})"
            }
            titleTextView.text = displayName

            // show the currently applied theme mode as detail text
            if (menuItem == Module.Theme) {
                // The stored theme value is compared with the first three entries of
                // theme_selection and replaced by its readable label, so a value equal to the
                // second entry shows the dark_mode_label text; a value matching none is shown as
                // stored. The array needs at least three entries for this indexing.
                var themeMode = OSThemeFunctions.getDefaultTheme(mContext) ?: ""
                val themes = mContext.resources.getStringArray(R.array.theme_selection)
                themeMode = when (themeMode) {
                    themes[0] -> mContext.getString(R.string.light_mode)
                    themes[1] -> mContext.getString(R.string.dark_mode_label)
                    themes[2] -> mContext.getString(R.string.system_appearance)
                    else -> themeMode
                }
                detailTextView.text = themeMode
                detailTextView.visibility = View.VISIBLE
            } else {
                detailTextView.visibility = View.GONE
            }

            // The row of the currently selected module is disabled, greyed and loses its
            // disclosure arrow, though onBindViewHolder still attaches its click listener.
            if (selectedModule != null && menuItem == selectedModule) {
                titleTextView.isEnabled = false
                titleTextView.setTextColor(textColorDisabled)
                disclosureImageView.visibility = View.GONE

            } else {
                titleTextView.isEnabled = true
                titleTextView.setTextColor(textColor)
                // Non-selected rows always reset their trailing drawable, so a recycled holder
                // does not keep the warning icon from an earlier OfflineScreen row.
                if (menuItem == Module.OfflineScreen && !isNetworkSensitiveUiHidden) {
                    titleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.filled_warning, 0)
                } else {
                    titleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                }
                disclosureImageView.visibility = View.VISIBLE
            }

            // The divider under a badge row is hidden only for KidneyDosing, History and
            // Preferences.
            if (menuItem != Module.KidneyDosing && menuItem != Module.History && menuItem != Module.Preferences) {
                separatorView.show()
            } else {
                separatorView.hide()
            }
        }
    }

    /**
     * Applies the same selected-row styling as the badge row, without detail text, dataset count,
     * warning icon or divider handling.
     */
    inner class BasicMenuLinkViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val titleTextView = itemView.findViewById<TextView>(R.id.menu_title)
        private val disclosureImageView = itemView.findViewById<ImageView>(R.id.menu_disclosure)

        fun bindView(menuItem: Module, selectedModule: Module?) {
            titleTextView.text = menuItem.displayName

            if (selectedModule != null && menuItem == selectedModule) {
                titleTextView.isEnabled = false
                titleTextView.setTextColor(textColorDisabled)
                disclosureImageView.visibility = View.GONE

            } else {
                titleTextView.isEnabled = true
                titleTextView.setTextColor(textColor)
                disclosureImageView.visibility = View.VISIBLE
            }
        }
    }


    inner class BasicMenuSwitchViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val titleTextView: TextView = itemView.findViewById(R.id.menu_title)
        private val setupView: TextView = itemView.findViewById(R.id.setupView)
        private val switchView: MaterialSwitch = itemView.findViewById(R.id.menu_switch)

        fun bindView(menuItem: Module) {

            titleTextView.text = menuItem.displayName

            titleTextView.isEnabled = true
            titleTextView.setTextColor(textColor)

            // Only WorkOffline gets a working switch, and only once at least one dataset is
            // downloaded; with zero the setup text is shown in its place.
            if (menuItem == Module.WorkOffline) {
                val preferencesManager = SharedPreferencesManager.getInstance(mContext)
                val datasetUtils = DatasetUtils(preferencesManager)
                val count = datasetUtils.getDownloadDatasetCount()
                if (count > 0) {
                    setupView.hide()
                    switchView.show()

                    switchView.isEnabled = true
                    switchView.isChecked = preferencesManager.isOfflineToggleOn
                    // Toggling writes isOfflineToggleOn and logs an enable or disable usage event;
                    // logging is skipped when the application context is not a LexiApplication or
                    // has no usage manager.
                    switchView.setOnCheckedChangeListener { _, isChecked ->
                        preferencesManager.isOfflineToggleOn = isChecked
                        val app = (mContext.applicationContext as? LexiApplication)
                        if (isChecked) {
                            app?.lexiUsageManager?.logUsage(LexiUsageEvents.offlineToggleEnabled())
                        } else {
                            app?.lexiUsageManager?.logUsage(LexiUsageEvents.offlineToggleDisabled())
                        }
                    }
                } else {
                    setupView.show()
                    switchView.hide()

                    // Tapping setup logs the setup event, opens LibraryActivity with
                    // SHOW_OFFLINE_MODE_DIALOG set to true, then asks the host to close the drawer
                    // if a callback was given.
                    setupView.setOnClickListener {
                        val app = (mContext.applicationContext as? LexiApplication)
                        app?.lexiUsageManager?.logUsage(LexiUsageEvents.offlineToggleSetup())
                        val intent = Intent(mContext, LibraryActivity::class.java)
                        intent.putExtra("SHOW_OFFLINE_MODE_DIALOG", true)
                        mContext.startActivity(intent)
                        onRequestCloseDrawer?.invoke()
                    }
                }
            } else {
                // The listener is removed before unchecking, so resetting a recycled switch does
                // not run a listener left from an earlier WorkOffline bind and overwrite the
                // stored offline preference.
                switchView.setOnCheckedChangeListener(null)
                switchView.isEnabled = false
                switchView.isChecked = false
            }
        }
    }


    inner class SeparatorMenuViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindView(menuItem: Module, selectedModule: Module?) {
        }
    }

}
