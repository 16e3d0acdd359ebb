/*
 * Shows the cached module list as scrollable text: onCreate inflates the view binding, makes its
 * root the content view, then writes the string form of the preferences manager's cachedModuleList
 * into one text view.
 */
package com.torretro.android.core.activity.v2

import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import com.torretro.android.core.databinding.ActivityProdListBinding
import com.torretro.android.core.enums.Module
import com.torretro.android.core.managers.SharedPreferencesManager
import org.koin.android.ext.android.inject

class ProdListActivity : BaseNavigationActivity() {

    private val sharedPreferencesManager: SharedPreferencesManager by inject()

    private lateinit var binding: ActivityProdListBinding

    override fun currentModule(): Module {
        return Module.ProdList
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityProdListBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.textViewProdList.text = sharedPreferencesManager.cachedModuleList.toString()
        // A TextView does not scroll on its own, so without this a long list would be cut off.
        binding.textViewProdList.movementMethod = ScrollingMovementMethod()
    }

}
