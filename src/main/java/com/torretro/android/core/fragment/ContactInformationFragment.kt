/*
 * Shows the contact screen: it inflates a theme-chosen layout, then wires three phone numbers and
 * two social-link buttons from string resources. Wiring happens in onActivityCreated, after the
 * view exists, and views are found through the activity's hierarchy rather than the fragment's
 * root. An empty string resource turns a feature off: the phone text gets no underline or click
 * handler, and the social button is hidden. Tapping a phone number opens the dialer when the
 * device can place calls, and otherwise shows a dialog carrying the number.
 */
package com.torretro.android.core.fragment

import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.torretro.android.core.R
import com.torretro.android.core.base.LexiBaseFragment
import com.torretro.android.core.utils.AppThemeManager
import com.torretro.android.core.utils.DialogUtils
import com.torretro.android.core.utils.TelephoneUtil

class ContactInformationFragment : LexiBaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The layout id comes from AppThemeManager, so each theme can supply its own contact
        // layout; it is inflated without a parent.
        return inflater.inflate(AppThemeManager.getInstance(requireActivity()).contactInfoQnf(), null)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // These lookups can return null when the activity is gone or the layout lacks the id;
        // setPhoneListeners then leaves the view untouched.
        val localPhoneTextView = activity?.findViewById<TextView?>(R.id.tvLocalPhoneNumber)
        val tollFreeTextView = activity?.findViewById<TextView?>(R.id.tvTollFree)
        val internationalTextView = activity?.findViewById<TextView?>(R.id.tvInternational)

        setPhoneListeners(localPhoneTextView, R.string.localPhoneNumber)
        setPhoneListeners(tollFreeTextView, R.string.tollFreePhoneNumber)
        setPhoneListeners(internationalTextView, R.string.internationalPhoneNumber)

        val facebookURL = resources.getString(R.string.facebookURL)
        val twitterURL = resources.getString(R.string.twitterURL)
        (activity!!.findViewById<View>(R.id.btnFacebook) as Button).run {
            // With an empty URL the button is set to GONE, so it takes no space in the layout.
            if (facebookURL.isEmpty()) {
                visibility = View.GONE
            } else {
                setOnClickListener {
                    val url = this@ContactInformationFragment.resources.getString(R.string.facebookURL)
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(url)
                    startActivity(intent)
                }
            }
        }

        (activity!!.findViewById<View>(R.id.btnTwitter) as Button).run {
            if (twitterURL.isEmpty()) {
                visibility = View.GONE
            } else {
                setOnClickListener {
                    val url = this@ContactInformationFragment.resources.getString(R.string.twitterURL)
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(url)
                    startActivity(intent)
                }
            }
        }
    }

    private fun setPhoneListeners(phoneTextView: TextView?, phoneNumberId: Int) {
        val phoneNumber = resources.getString(phoneNumberId)
        if (phoneTextView != null && phoneNumber.isNotEmpty()) {
            // Underline the number so it reads as tappable
            phoneTextView.paintFlags = phoneTextView.paintFlags or Paint.UNDERLINE_TEXT_FLAG
            phoneTextView.setOnClickListener {
                val phoneIntent = Intent(Intent.ACTION_DIAL)
                phoneIntent.data = Uri.parse("tel:$phoneNumber")
                // Both checks need a live context; if the fragment is detached, context is null,
                // the fallback's activity is null too, and the tap does nothing.
                if (context?.let { TelephoneUtil.isTelephonyEnabled(it) } == true
                    && context?.let { phoneIntent.resolveActivity(it.packageManager) != null } == true) {
                    startActivity(phoneIntent)
                } else activity?.let {
                    DialogUtils.showCallDialog(it, phoneNumber)
                }
            }
        }
    }
}
