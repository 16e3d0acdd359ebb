/*
 * Shows the second step of the intro, where the user picks whether everything should be
 * downloaded. Get Started records that the intro was shown, opens LibraryActivity with the choice
 * and closes the intro activity. Back swaps this screen for a new WhatsNewAutomaticUpdatesFragment
 * in the same container. Layout size follows the same 4.6-inch rule as the first step.
 */
package com.torretro.android.core.couchbase.library

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup

import androidx.fragment.app.Fragment

import com.torretro.android.core.R
import com.torretro.android.core.activity.v2.WhatsNewActivity
import com.torretro.android.core.managers.SharedPreferencesManager
import com.torretro.android.core.utils.setOnThrottleClickListener

class WhatsNewSelectLibraryFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return if ((activity as WhatsNewActivity).screenSize() <= 4.6) {
            inflater.inflate(R.layout.fragment_whats_new_select_library_small, container, false)
        } else {
            inflater.inflate(R.layout.fragment_whats_new_select_library, container, false)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUI(view)
    }

    private fun initUI(view: View) {
        requireView().findViewById<View>(R.id.fragment_new_select_library_get_started).setOnThrottleClickListener {
            onGetStartedClicked()
        }

        requireView().findViewById<View>(R.id.fragment_new_select_library_back).setOnThrottleClickListener {
            onBackClicked()
        }
    }

    private fun onGetStartedClicked() {
        val radioGroup = requireView().findViewById<RadioGroup>(R.id.fragment_new_select_library_radio_group)
        val checkedId = radioGroup.checkedRadioButtonId

        // No selection means the tap is ignored and the intro stays open.
        if (checkedId == -1) return

        // Only the two known button ids act; any other checked id also does nothing.
        when (checkedId) {
            R.id.fragment_new_select_library_i_will -> storePreferences(false)
            R.id.fragment_new_select_library_download_all -> storePreferences(true)
        }
    }

    // Marks the intro as shown and opens the library, downloading everything if requested.
    private fun storePreferences(value: Boolean) {
        SharedPreferencesManager.getInstance(requireActivity()).isWhatsNewShown = true
        // The Boolean is passed as the string "true" or "false"; the shown flag is set first, so
        // the intro counts as shown once this activity finishes.
        LibraryActivity.launchWithDownloadAll(requireActivity(), value.toString())
        activity?.finish()
    }

    private fun onBackClicked() {
        // A fresh instance is built, so this screen's choice is not handed to it; the earlier
        // screen's saved preference stays in SharedPreferencesManager.
        replaceFragment(WhatsNewAutomaticUpdatesFragment.newInstance())
    }

    private fun replaceFragment(fragment: Fragment) {
        requireActivity().supportFragmentManager
            .beginTransaction()
            .replace(R.id.outer_container, fragment)
            .commitAllowingStateLoss()

    }

    companion object {
        @JvmStatic
        fun newInstance(): WhatsNewSelectLibraryFragment =
            WhatsNewSelectLibraryFragment()
    }
}
