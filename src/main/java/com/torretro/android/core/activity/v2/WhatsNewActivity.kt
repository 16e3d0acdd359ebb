/*
 * Hosts one fragment in the outer container, choosing it from a preferences flag. A branding
 * welcome screen is used until the flag reports it was shown, and automatic-update news after
 * that. It can also compute the physical screen diagonal from display metrics.
 */
package com.torretro.android.core.activity.v2

import android.os.Bundle
import android.util.DisplayMetrics
import androidx.fragment.app.Fragment
import com.torretro.android.core.R
import com.torretro.android.core.couchbase.library.WhatsNewAutomaticUpdatesFragment
import com.torretro.android.core.fragment.BrandingWelcomeFragment
import com.torretro.android.core.managers.SharedPreferencesManager
import kotlin.math.pow
import kotlin.math.sqrt

class WhatsNewActivity: BaseActivity() {

    private val sharedPreferencesManager = SharedPreferencesManager.getInstance(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_whats_new)

        // The flag is read only here, so whichever fragment sets it decides when the welcome
        // screen stops appearing.
        val fragment: Fragment = if(!sharedPreferencesManager.isWelcomeScreenShown) {
            BrandingWelcomeFragment()
        } else {
            WhatsNewAutomaticUpdatesFragment.newInstance()
        }

        // Because the commit allows state loss, a fragment replacement made after state is saved
        // is not restored if the activity is recreated.
        supportFragmentManager.beginTransaction()
            .replace(R.id.outer_container, fragment)
            .commitAllowingStateLoss()

    }

    // Diagonal screen size in inches
    fun screenSize() : Double {
        val dm: DisplayMetrics = resources.getDisplayMetrics()
        // Density times 160 approximates pixels per inch; with density 2.0 (320) on a 720x1280
        // display, widths of 2.25 and 4.0 inches give sqrt(5.0625 + 16) ≈ 4.59 inches.
        val density: Double = (dm.density * 160).toDouble()
        val x = (dm.widthPixels / density).pow(2.0)
        val y = (dm.heightPixels / density).pow(2.0)

        return sqrt(x + y)
    }
}
