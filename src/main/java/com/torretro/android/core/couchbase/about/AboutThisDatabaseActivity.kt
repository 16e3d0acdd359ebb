/*
 * Shows a dataset's name and description received as intent extras, inside the app's navigation
 * drawer and toolbar. Callers build the intent with getIntent. onCreate inflates the binding
 * before the drawer and texts are set up, because both read views from it.
 */
package com.torretro.android.core.couchbase.about

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.torretro.android.core.activity.v2.BaseActivity
import com.torretro.android.core.databinding.ActivityAboutThisDatabaseBinding
import com.torretro.android.core.enums.Module
import com.torretro.android.core.utils.DrawerUtil
import com.torretro.android.core.utils.setOnThrottleClickListener

class AboutThisDatabaseActivity : BaseActivity() {
    private lateinit var binding: ActivityAboutThisDatabaseBinding
    /**
     * Passed to DrawerUtil as the module this screen belongs to.
     */
    private val currentModule: Module
        get() = Module.Databases

    companion object {
        const val ABOUT_DATASET_NAME = "about_name"
        const val ABOUT_DATASET_DESCRIPTION = "about_description"
        /**
         * Extras are put even when null, so hasExtra is then true and the view text is set to
         * null.
         */
        fun getIntent(context: Context, name: String?, desription: String?): Intent {
            val intent = Intent(context, AboutThisDatabaseActivity::class.java)
            intent.putExtra(ABOUT_DATASET_NAME, name)
            intent.putExtra(ABOUT_DATASET_DESCRIPTION, desription)
            return intent
        }
    }

    /**
     * This is lazy because binding exists only after onCreate inflates it. Touching drawerUtil
     * earlier would fail on the uninitialized lateinit.
     */
    private val drawerUtil by lazy {
        DrawerUtil(
            this,
            binding.navigationView.root,
            binding.drawerLayout,
            binding.navigationView.navigationRecyclerView,
            currentModule
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAboutThisDatabaseBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setDrawerNavigation()
        setAboutDatasetInformation()
    }

    private fun setAboutDatasetInformation() {
        // Without an extra, the view keeps whatever text the layout gives it.
        if (intent.hasExtra(ABOUT_DATASET_NAME)) {
            val name: String? = intent.getStringExtra(ABOUT_DATASET_NAME)
            binding.aboutThisDatabaseName.text = name
        }
        if (intent.hasExtra(ABOUT_DATASET_DESCRIPTION)) {
            val description: String? = intent.getStringExtra(ABOUT_DATASET_DESCRIPTION)
            binding.aboutThisDatabaseDescription.text = description
        }
    }

    private fun setDrawerNavigation() {
        binding.searchableToolbar.imageViewBack.setOnClickListener {
            finish()
        }
        drawerUtil.setupNavigation()
        binding.searchableToolbar.imageViewMenu.root.setOnClickListener {
            drawerUtil.openDrawer()
        }
        // Throttled, so rapid repeated taps do not toggle the search view several times.
        binding.searchableToolbar.imageViewSearch.setOnThrottleClickListener {
            toggleSearchView(true)
        }
    }

}
