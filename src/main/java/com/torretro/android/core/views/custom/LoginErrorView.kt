/*
 * A login error panel that inflates its own layout and shows one of three messages: wrong
 * credentials, an access problem with callable phone numbers, or an MFA failure. Every show or
 * hide path (updateView, showMfaFailure, hideView and the close button) first sets visibility and
 * then tells the one registered listener true or false. A listener registered late misses earlier
 * changes, since nothing is replayed. The two updateView branches link different phrases: one
 * opens a support-link dialog, the other opens the dialer.
 */
package com.torretro.android.core.views.custom

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.torretro.android.core.R
import com.torretro.android.core.databinding.LayoutLoginErrorBinding
import com.torretro.android.core.utils.DialogFactory
import com.torretro.android.core.utils.SpannableStringUtil

class LoginErrorView(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs) {
    private val binding = LayoutLoginErrorBinding.inflate(LayoutInflater.from(context), this, true)
    /**
     * Only one listener is held; each addOnVisibilityChangeListener call replaces the last, and
     * while it is null, changes go unreported.
     */
    private var onVisibilityChangeListener: ((Boolean) -> Unit)? = null

    init {
        // The close button hides the panel the same way hideView does, reporting false.
        binding.closeErrorBtn.setOnClickListener {
            visibility = View.GONE
            onVisibilityChangeListener?.invoke(false)
        }
    }

    fun addOnVisibilityChangeListener(onVisibilityChangeListener: (Boolean) -> Unit) {
        this.onVisibilityChangeListener = onVisibilityChangeListener
    }

    /**
     * The activity is passed on to the click handlers, which open a dialog or the dialer from it.
     * True picks the spelling and support-link message, false picks the expired-subscription
     * message.
     */
    fun updateView(activity: Activity, incorrectCredentials: Boolean) {
        visibility = View.VISIBLE
        onVisibilityChangeListener?.invoke(true)
        binding.apply {
            // This handler is built on each call but runs only on tap, reading the support link at
            // that point.
            val openSupportLink: View.OnClickListener = View.OnClickListener {
                val contactSupportLink = resources.getString(R.string.contact_support_link)
                DialogFactory.externalLinkDialogOpenDialog(activity, contactSupportLink)
            }

            if (incorrectCredentials) {
                loginErrorTitleTv.text = resources.getString(R.string.incorrect_sign_in)
                textView7.text = resources.getString(R.string.please_check_the_spelling_of_your_username_email_and_password)
                errorMessageWithLink.text = resources.getString(R.string.if_you_forgot_your_username_or_password_click_here)
                // The full message is assigned above before makeLinks receives the click_here
                // phrase and its handler.
                with(SpannableStringUtil) { errorMessageWithLink.makeLinks(
                    R.color.colorLink,
                    false,
                    Pair(context.getString(R.string.click_here), openSupportLink)
                ) }
            } else {
                loginErrorTitleTv.text = resources.getString(R.string.access_problem)
                textView7.text = resources.getString(R.string.your_subscription_has_expired)
                errorMessageWithLink.text = resources.getString(R.string.account_access_error_contact_customer_support)

                // Each number string is both the phrase handed to makeLinks and the value later
                // dialed.
                val tollFreePhoneNumber = resources.getString(R.string.tollFreePhoneNumber)
                val localPhoneNumber = resources.getString(R.string.localPhoneNumber)

                with(SpannableStringUtil) { errorMessageWithLink.makeLinks(R.color.colorLink, false,
                    Pair(tollFreePhoneNumber, View.OnClickListener { startCall(activity, tollFreePhoneNumber) }),
                    Pair(localPhoneNumber, View.OnClickListener { startCall(activity, localPhoneNumber) })) }
            }
        }
    }

    /**
     * This message gets no links, but the listener is still told true.
     */
    fun showMfaFailure() {
        visibility = View.VISIBLE
        onVisibilityChangeListener?.invoke(true)
        binding.apply {
            loginErrorTitleTv.text = resources.getString(R.string.mfa_failed_title)
            textView7.text = resources.getString(R.string.mfa_failed_message)
            errorMessageWithLink.text =
                resources.getString(R.string.mfa_failed_check_connection)
        }
    }

    private fun startCall(activity: Activity, phoneNumber: String) {
        // ACTION_DIAL only opens the dialer with a "tel:" URI, so the user must still place the
        // call.
        val callIntent = Intent(Intent.ACTION_DIAL)
        callIntent.data = Uri.parse("tel:$phoneNumber")
        activity.startActivity(callIntent)
    }

    fun hideView() {
        // The listener gets false even if the panel was already gone, because the prior state is
        // not checked.
        visibility = View.GONE
        onVisibilityChangeListener?.invoke(false)
    }
}
