package com.torretro.android.core.utils

import android.graphics.Typeface
import android.text.Selection
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorRes
import java.util.Locale
import kotlin.jvm.JvmStatic

/**
 * Each helper either builds or applies styled text; callers receive the spans already attached.
 */
object SpannableStringUtil {
    /**
     * This method will bold the first case-insensitive match in the text of each entry in textToBold
     * @param text the string to have the filters applied to
     * @param textToBold the texts to bold
     * @return Spannable string builder with the applied filters
     */
    @JvmStatic
    fun makeSectionOfTextBold(text: String, vararg textToBold: String): SpannableStringBuilder {
        val builder = SpannableStringBuilder(text)
        for (filter in textToBold) {
            // Blank filters are skipped, since an empty filter would match at index 0 and bold
            // nothing.
            if (filter.trim { it <= ' ' } != "") {
                // Both sides are lowercased with Locale.ROOT so the match does not depend on the
                // device locale. Only the first occurrence of each filter is bolded.
                val lowerCaseMText = text.lowercase(Locale.ROOT)
                val lowerCaseFilter = filter.lowercase(Locale.ROOT)
                val startIdx = lowerCaseMText.indexOf(lowerCaseFilter, ignoreCase = false)
                val endIdx = startIdx + lowerCaseFilter.length
                if (startIdx >= 0 && endIdx >= 0) { //For some reason we were seeing -1
                    builder.setSpan(
                            StyleSpan(Typeface.BOLD),
                            startIdx,
                            endIdx,
                            0)
                }
            }
        }
        return builder
    }

    fun TextView.makeLinks(
        @ColorRes color: Int,
        isUnderline: Boolean = true,
        vararg links: Pair<String, View.OnClickListener>
    ) {
        val spannableString = SpannableString(this.text)
        var startIndexOfLink = -1
        for (link in links) {
            // A new span per link, so each one calls its own listener.
            val clickableSpan = object : ClickableSpan() {
                override fun updateDrawState(textPaint: TextPaint) {
                    // use this to change the link color
                    textPaint.color = this@makeLinks.resources.getColor(color, null)
                    // toggle below value to enable/disable
                    // the underline shown below the clickable text
                    textPaint.isUnderlineText = isUnderline
                }
                override fun onClick(view: View) {
                    // Resetting the selection clears the highlight LinkMovementMethod leaves on
                    // the tapped link.
                    Selection.setSelection((view as TextView).text as Spannable, 0)
                    view.invalidate()
                    link.second.onClick(view)
                }
            }
            // The search resumes after the previous match, so links must be given in text order. A
            // link that is not found resets the index to -1, so the next search starts from 0.
            startIndexOfLink = this.text.toString().indexOf(link.first, startIndexOfLink + 1, ignoreCase = false)

			if (startIndexOfLink != -1) {
                spannableString.setSpan(
                    clickableSpan, startIndexOfLink, startIndexOfLink + link.first.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }
        // Without LinkMovementMethod, taps never reach the ClickableSpans.
        this.movementMethod = LinkMovementMethod.getInstance()
        this.setText(spannableString, TextView.BufferType.SPANNABLE)
    }
}
