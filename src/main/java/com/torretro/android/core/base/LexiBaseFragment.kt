package com.torretro.android.core.base

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.torretro.android.core.R
import com.torretro.android.core.views.AppContextualMenu

/**
 * Base [Fragment] class for the app's Fragments. Once the view exists, [mAppContextualMenu] holds
 * the contextual menu bar (id app_contextual_menu) of the fragment's layout, or null without one.
 */
open class LexiBaseFragment : Fragment() {

    var mAppContextualMenu: AppContextualMenu? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mAppContextualMenu = view.findViewById(R.id.app_contextual_menu)
    }

    override fun onDestroyView() {
        mAppContextualMenu = null
        super.onDestroyView()
    }
}
