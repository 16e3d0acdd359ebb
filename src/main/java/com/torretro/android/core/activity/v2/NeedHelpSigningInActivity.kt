/*
 * Shows the sign-in help screen from a view binding and turns two phrases of its help text into
 * clickable links. The back image closes the activity. Both links read the same
 * contact_support_link string and open it through DialogFactory.externalLinkDialogOpenDialog.
 * setupLinks and the back-button wiring read the binding, so the binding must be inflated and set
 * as content view before either runs.
 */
package com.torretro.android.core.activity.v2

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.torretro.android.core.R
import com.torretro.android.core.databinding.SignInHelpBinding
import com.torretro.android.core.utils.DialogFactory
import com.torretro.android.core.utils.SpannableStringUtil.makeLinks

class NeedHelpSigningInActivity : BaseActivity() {

    private lateinit var backButton : ImageView

    private lateinit var signingInBinding: SignInHelpBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both lateinit fields throw if they are read before they are assigned, so the binding is
        // assigned first.
        signingInBinding = SignInHelpBinding.inflate(layoutInflater)
        setContentView(signingInBinding.root)
        setupLinks()
        backButton = signingInBinding.imageViewBack
        backButton.setOnClickListener {
            finish()
        }
    }

    private fun setupLinks() {
        val needHelpSigningInTextview = signingInBinding.needHelpSigningInTextview
        // Each pair holds the phrase text to match, taken from the click_here and contact_support
        // resources, and the handler to run when it is tapped.
        needHelpSigningInTextview.makeLinks(
                R.color.colorLink,
                false,
                kotlin.Pair(
                        resources.getString(R.string.click_here),
                        View.OnClickListener {
                            val contactSupportLink = resources.getString(R.string.contact_support_link)
                            // Inside this lambda, `this` still refers to the enclosing activity,
                            // so the dialog gets the activity as its context.
                            DialogFactory.externalLinkDialogOpenDialog(
                                    this,
                                    contactSupportLink
                            )
                        }
                ),
                kotlin.Pair(
                        resources.getString(R.string.contact_support),
                        View.OnClickListener {
                            val contactSupportLink = resources.getString(R.string.contact_support_link)
                            DialogFactory.externalLinkDialogOpenDialog(
                                    this,
                                    contactSupportLink
                            )
                        }
                )
        )
    }
}
