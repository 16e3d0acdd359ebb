/*
 * Shows the first step of a two-screen intro, where the user picks an update setting. On Next it
 * saves the chosen option's label through SharedPreferencesManager and then swaps itself for
 * WhatsNewSelectLibraryFragment in the activity's outer container. Nothing happens on Next until a
 * radio button is checked. The companion can compute the screen diagonal from display metrics.
 */
package com.torretro.android.core.couchbase.library

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioGroup

import androidx.fragment.app.Fragment

import com.torretro.android.core.R
import com.torretro.android.core.activity.v2.WhatsNewActivity
import com.torretro.android.core.managers.SharedPreferencesManager
import com.torretro.android.core.utils.setOnThrottleClickListener

import kotlin.math.pow
import kotlin.math.sqrt

class WhatsNewAutomaticUpdatesFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {


        // The hosting activity must be a WhatsNewActivity; screens whose reported diagonal is 4.6
        // inches or less get the compact layout.
        return if ((activity as WhatsNewActivity).screenSize() <= 4.6) {
            inflater.inflate(R.layout.fragment_whats_new_automatic_updates_small, container, false)
        } else {
            inflater.inflate(R.layout.fragment_whats_new_automatic_updates, container, false)
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUI(view)
    }

    private fun initUI(view: View) {
        view.findViewById<View>(R.id.fragment_new_auto_update_next).setOnThrottleClickListener {
            onNextClicked()
        }
    }

    private fun onNextClicked() {
        // With no checked button nothing is saved and the screen stays; saving happens before the
        // fragment is replaced.
        isItemSelected()?.let { item ->
            saveSelectedOption(item)
            openNextFragment()
        }
    }

    private fun isItemSelected(): String? {
        return requireView().findViewById<RadioGroup>(R.id.fragment_new_auto_update_radio_group).run {
            val selectedButtonID = getCheckedRadioButtonId()

            when {
                // -1 is RadioGroup's value for no checked button; otherwise the stored value is
                // the button's displayed text, so rewording a label changes what gets saved.
                selectedButtonID != -1 -> requireView().findViewById<Button>(selectedButtonID).text.toString()
                else -> null
            }
        }
    }

    private fun saveSelectedOption(selected: String) {
        SharedPreferencesManager.getInstance(requireActivity()).setUpdatePreference(selected)
    }

    private fun openNextFragment() {
        val supportFragmentManger = requireActivity().supportFragmentManager
        val fragment = WhatsNewSelectLibraryFragment.newInstance()
        // The replace is not added to the back stack, and commitAllowingStateLoss lets the commit
        // go through even after the activity's state was saved.
        supportFragmentManger
            .beginTransaction()
            .replace(R.id.outer_container, fragment)
            .commitAllowingStateLoss()
    }

    companion object {
        @JvmStatic
        fun newInstance(): WhatsNewAutomaticUpdatesFragment {
            return WhatsNewAutomaticUpdatesFragment()
        }

        // Screen diagonal in inches.
        @JvmStatic
        fun screenSize(context: Context): Double {
            val dm = context.resources.displayMetrics
            // 160 times density gives dots per inch for the density bucket, not the measured xdpi;
            // e.g. 1080×1920 pixels at density 3.0 gives 480, so 2.25 by 4.0 inches and a diagonal
            // of about 4.59, under the 4.6 cutoff.
            val density = 160.times(dm.density).toDouble()
            val w = dm.widthPixels.div(density).toDouble()
            val h = dm.heightPixels.div(density).toDouble()
            return sqrt(w.pow(2.0).plus(h.pow(2.0)))
        }
    }
}
