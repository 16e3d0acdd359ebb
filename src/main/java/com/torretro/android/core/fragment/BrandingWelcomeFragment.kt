/*
 * Shows a welcome screen with a single button. Pressing the button stores in shared preferences
 * that the welcome screen was shown, then hands navigation to NavigationManager.goToMain. The
 * binding is created in onCreateView, so it exists only once the view has been created. A private
 * helper can instead swap the automatic-updates "what's new" fragment into the outer container.
 */
package com.torretro.android.core.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.torretro.android.core.R
import com.torretro.android.core.couchbase.library.WhatsNewAutomaticUpdatesFragment
import com.torretro.android.core.databinding.NewBrandingWelcomeFragmentBinding
import com.torretro.android.core.managers.NavigationManager
import com.torretro.android.core.managers.SharedPreferencesManager

class BrandingWelcomeFragment : Fragment() {
    /**
     * Set in onCreateView; reading it before that throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: NewBrandingWelcomeFragmentBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        binding = NewBrandingWelcomeFragmentBinding.inflate(inflater, container, false)
        val sharedPreferencesManager: SharedPreferencesManager = SharedPreferencesManager
            .getInstance(requireContext())
        binding.gotItBtn.setOnClickListener {
            // The flag is written before navigation starts, while the activity is still attached.
            sharedPreferencesManager.isWelcomeScreenShown = true
            NavigationManager.goToMain(requireActivity())
        }
        return binding.root
    }

    /**
     * commitAllowingStateLoss lets the replace run even after the activity state is saved, but the
     * change may then be lost on restore.
     */
    private fun openNextFragment() {
        val fm: FragmentManager = requireActivity().supportFragmentManager
        val nextFragment: Fragment = WhatsNewAutomaticUpdatesFragment.newInstance()
        fm.beginTransaction().replace(R.id.outer_container, nextFragment).commitAllowingStateLoss()
    }
}
