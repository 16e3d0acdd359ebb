/*
 * Shows the settings screen, where the stored auto-update choice and history size fill two labels
 * and are changed through a single-choice dialog. Tapping a row opens setupSettingsDialog, which
 * preselects the value from getPreferredItem and, on Save, hands the picked string to
 * setPreferredItem to store it, run that setting's side effect and refresh the label. Network
 * state callbacks show or hide a connectivity warning whose link opens the device's network
 * settings. saveTheme applies the dark-mode spinner choice and is called from
 * SetupThemeItemSelectedListener.
 */
package com.torretro.android.core.activity.v2

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.torretro.android.core.R
import com.torretro.android.core.dao.HistoryDatabase
import com.torretro.android.core.dao.NotesDatabase
import com.torretro.android.core.databinding.ActivitySettingsBinding
import com.torretro.android.core.databinding.AlertCustomTitleBinding
import com.torretro.android.core.enums.Module
import com.torretro.android.core.enums.Settings
import com.torretro.android.core.managers.NavigationManager
import com.torretro.android.core.managers.SharedPreferencesManager
import com.torretro.android.core.model.LexiApplication
import com.torretro.android.core.network.general.NetworkSensitiveUIState
import com.torretro.android.core.utils.OSThemeFunctions
import com.torretro.android.core.utils.SpannableStringUtil
import com.torretro.android.core.utils.setOnThrottleClickListener

class SettingsActivity : BaseNavigationActivity() {
  /**
   * Read once when the activity is constructed; the history-size getter and setter both go through
   * this instance.
   */
  val notesDb: NotesDatabase = mAccountManager.notesDb

  private val sharedPreferencesManager =
    SharedPreferencesManager.getInstance(this)

  private lateinit var binding: ActivitySettingsBinding

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    binding = ActivitySettingsBinding.inflate(layoutInflater)
    setContentView(binding.root)

    setupUI()
    binding.btnUpdateInfo.setOnThrottleClickListener {
      NavigationManager.goToModule(this, Module.UpdateHistory)
    }
  }

  /**
   * Only IS_VISIBLE shows the warning banner and its image; every other state hides both.
   */
  override fun onNetworkStateChanged(newState: NetworkSensitiveUIState) {
    super.onNetworkStateChanged(newState)
    when (newState) {
      NetworkSensitiveUIState.IS_VISIBLE -> {
        binding.connectivityWarning.root.visibility = View.VISIBLE
        binding.warningImage.visibility = View.VISIBLE
      }
      else -> {
        binding.connectivityWarning.root.visibility = View.GONE
        binding.warningImage.visibility = View.GONE
      }
    }
  }

  ///////////////////////////////////////////////////////////////////////////
  // UI
  ///////////////////////////////////////////////////////////////////////////
  override fun currentModule() = Module.Settings

  private fun setupUI() {
    // Setup the settings props
    binding.historySizeLayout.setOnClickListener {
      setupSettingsDialog(Settings.HISTORY)
    }
    binding.autoUpdateLayout.setOnClickListener {
      setupSettingsDialog(Settings.AUTO_UPDATE)
    }

    // Setup the theme
    setupTheme()

    // Setup the preferences/selected values
    setupPreferences()

    // Setup the links
    val warningStringView =
      binding.connectivityWarning.connectivityWarningText

    with(SpannableStringUtil) {
      // Pairs the settings label in the warning text with a click handler, using colorLink as the
      // link colour.
      warningStringView.makeLinks(
        R.color.colorLink, true,
        Pair(
          getString(R.string.settings), View.OnClickListener {
            // Tries the phone app's network settings screen first; if starting it throws, for
            // example because that component is absent, the general wireless settings screen opens
            // instead.
            try {
              val intent = Intent("android.intent.action.MAIN")
              intent.setClassName(
                "com.android.phone",
                "com.android.phone.NetworkSetting"
              )
              startActivity(intent)
            } catch (e: Exception) {
              startActivity(Intent("android.settings.WIRELESS_SETTINGS"))
            }
          }
        )
      )
    }
  }

  private fun setupPreferences() {
    // Setup the update preference
    binding.autoUpdateChoice.text = getPreferredItem(Settings.AUTO_UPDATE)

    // Setup the history preference
    binding.historySizeNumber.text = getPreferredItem(Settings.HISTORY)
  }

  /**
   * checkedItem starts at the index of the stored value, or -1 when that value is not an entry,
   * leaving nothing preselected; with entries 10, 20, 50 and stored 20 it starts at 1, and tapping
   * 50 sets it to 2 so Save stores 50.
   */
  private fun setupSettingsDialog(settingsEnum: Settings) {
    val items = resources.getStringArray(settingsEnum.itemList)
    val preferredItem = getPreferredItem(settingsEnum)

    val dialogView = AlertCustomTitleBinding.inflate(layoutInflater)
    dialogView.autoUpdateAlertTitle.setText(settingsEnum.title)
    dialogView.autoUpdateAlertSubTitle.setText(settingsEnum.subTitle)

    var checkedItem = items.indexOf(preferredItem)

    val alertBuilder: AlertDialog.Builder = AlertDialog.Builder(this)
    alertBuilder.setCustomTitle(dialogView.root)
    alertBuilder.setSingleChoiceItems(items, checkedItem) { _, which ->
      checkedItem = which
    }
    alertBuilder.setPositiveButton(
      resources.getString(R.string.save_button_text)
    ) { dialogInterface, _ ->
      if (checkedItem >= 0) {
        // Reached only when an entry is selected; with checkedItem still -1, Save just closes the
        // dialog.
        val preferredItem = items[checkedItem]
        setPreferredItem(settingsEnum, preferredItem)
      }
      dialogInterface.cancel()
    }
    alertBuilder.setNegativeButton(
      resources.getString(R.string.cancel_button_text)
    ) { dialogInterface, _ ->
      dialogInterface.cancel()
    }

    val dialog = alertBuilder.create()
    dialog.show()
    // An AlertDialog's buttons are only available after show(), so styling comes after it.
    dialog.withButtonsCentered()
  }

  /**
   * For AUTO_UPDATE the network watcher is notified only after the new preference has been
   * written.
   */
  private fun setPreferredItem(settingsEnum: Settings, preferredItem: String) {
    when (settingsEnum) {
      Settings.AUTO_UPDATE -> {
        sharedPreferencesManager.setUpdatePreference(preferredItem)
        networkWatcher.onAppNetworkSettingsChanged(this)
        binding.autoUpdateChoice.text = preferredItem
      }
      Settings.HISTORY -> {
        with(
          HistoryDatabase.getInstance(
            application as LexiApplication,
            this,
            mAccountManager.androidManagedPath
          )
        ) {
          trimExcessHistory()
        }
        // toInt throws NumberFormatException if the chosen entry is not a plain integer string.
        notesDb.historySize = preferredItem.toInt()
        binding.historySizeNumber.text = preferredItem
      }
    }
  }

  /**
   * Returns each setting as a string so setupSettingsDialog can match it against the array entries
   * with indexOf.
   */
  private fun getPreferredItem(settingsEnum: Settings): String {
    return when (settingsEnum) {
      Settings.AUTO_UPDATE -> sharedPreferencesManager.getUpdatePreference().toString()
      Settings.HISTORY -> notesDb.historySize.toString()
    }
  }

  private fun AlertDialog.withButtonsCentered() {
    val positiveButton = getButton(AlertDialog.BUTTON_POSITIVE)
    val negativeButton = getButton(AlertDialog.BUTTON_NEGATIVE)
    // If the buttons' parent is not a LinearLayout, the safe calls below skip all panel changes.
    val buttonPanel = positiveButton.parent as? LinearLayout

    // Converts 20 dp to pixels; at density 2.0 this is 40 px, giving 80 px side padding and 40 px
    // top and bottom.
    val margin = (20 * resources.displayMetrics.density).toInt()

    buttonPanel?.gravity = Gravity.CENTER_HORIZONTAL
    buttonPanel?.setPadding(margin * 2, margin, margin * 2, margin)

    // Remove center space between buttons
    val spacer = buttonPanel?.getChildAt(1)
    spacer?.visibility = View.GONE

    // Both buttons share these params, and with equal weight 1 they split the panel width evenly.
    val params = LinearLayout.LayoutParams(
      ViewGroup.LayoutParams.MATCH_PARENT,
      ViewGroup.LayoutParams.WRAP_CONTENT
    ).apply {
      weight = 1f
      gravity = Gravity.CENTER
    }

    positiveButton.layoutParams = params
    negativeButton.layoutParams = params

    positiveButton.setBackgroundResource(R.drawable.primary_button)
    positiveButton.setTextColor(ContextCompat.getColor(context, R.color.white))
    negativeButton.setTextColor(ContextCompat.getColor(context, R.color.new_black))
  }

  ///////////////////////////////////////////////////////////////////////////
  // Dark Mode
  ///////////////////////////////////////////////////////////////////////////
  private fun setupTheme() {
  }

  internal fun saveTheme() {
    // The cast assumes the spinner's entries are strings; any other item type throws
    // ClassCastException.
    val selectedMode = binding.darkModeOptions.selectedItem as String
    OSThemeFunctions.setNewDefaultTheme(this, selectedMode)
    // Reapplies day/night mode so the newly set default theme takes effect here.
    delegate.applyDayNight()
  }
}
