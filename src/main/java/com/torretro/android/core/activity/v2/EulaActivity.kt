/*
 * Shows the EULA screen, registered with the navigation base as the privacy-policy module, and
 * switches to a startup mode when the launching intent asks for it. The companion builds that
 * intent, onCreate reads its flag, and the flag then decides whether a toolbar is supplied and
 * whether the embedded disclaimer shows its accept button.
 */
package com.torretro.android.core.activity.v2

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.torretro.android.core.R
import com.torretro.android.core.databinding.ActivityEulaBinding
import com.torretro.android.core.enums.Module
import com.torretro.android.core.fragment.DisclaimerFragment

class EulaActivity : BaseNavigationActivity() {

    private lateinit var binding: ActivityEulaBinding

    /**
     * Stays false unless the launching intent carries the extra.
     */
    private var onStartUp = false

    override fun currentModule(): Module {
        return Module.PrivacyPolicy
    }

    override fun toolbarId(): Toolbar? {
        // In startup mode the base class gets no toolbar instead of menu_toolbar.
        if (onStartUp) {
            return null
        }

        return findViewById(R.id.menu_toolbar)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        intent?.let {
            if (it.hasExtra(ON_STARTUP)) {
                onStartUp = it.getBooleanExtra(ON_STARTUP, false)
            }
        }

        binding = ActivityEulaBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Must come after setContentView, because the fragment is only present once the layout is
        // inflated.
        val disclaimerFragment = supportFragmentManager.findFragmentById(R.id.disclaimer_fragment) as DisclaimerFragment

        if (onStartUp) {
            // Only the startup flow asks the fragment for its accept button.
            disclaimerFragment.showAcceptButton()
        }
    }

    companion object {
        private const val ON_STARTUP = "ON_STARTUP"

        /**
         * Puts the flag under the key that onCreate reads.
         */
        fun intentWithBundle(context: Context, onAppStartup: Boolean): Intent {
            val eulaIntent = Intent(context, EulaActivity::class.java)
            eulaIntent.putExtra(ON_STARTUP, onAppStartup)

            return eulaIntent
        }
    }
}
