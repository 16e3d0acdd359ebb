/*
 * Shows the cached user features text from UserFeaturesDataManager in one TextView when the
 * activity is created; nothing is fetched or refreshed afterwards.
 */
package com.torretro.android.core.activity.v2

import android.os.Bundle

import com.torretro.android.core.databinding.ActivityUserFeaturesBinding
import com.torretro.android.core.enums.Module
import com.torretro.android.core.service.edge.UserFeaturesDataManager

class UserFeaturesActivity : BaseNavigationActivity() {

    private lateinit var binding: ActivityUserFeaturesBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Initialize ViewBinding
        binding = ActivityUserFeaturesBinding.inflate(layoutInflater)
        setContentView(binding.root)


        // Read only once in onCreate, so the text reflects the cache as it was at creation time.
        val userFeatures = UserFeaturesDataManager(this@UserFeaturesActivity).getCachedUserFeatures()
        binding.textViewUserFeatures.text = userFeatures
    }

    override fun currentModule(): Module {
        return Module.UserFeatures
    }
}
