@file:JvmName("StringExtensionsKt")

package com.torretro.android.core.utils

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import androidx.core.text.HtmlCompat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

fun String?.hideDeviceId(): String {
    var deviceId = ""

    this?.let {
        // Longer values show only characters 2 to 7, e.g. "abcdefghij" gives "**cdefgh**". Values
        // of 8 or fewer characters are returned whole. Null gives "".
        deviceId = if (this.length > 8) {
            val hidden = this.substring(2, 8)
            "**$hidden**"
        } else {
            this
        }
    }

    return deviceId
}


/**
 * Upper-cases the first letter of every word and lower-cases the rest, keeping the spaces, e.g.
 * "critical CARE nurse" gives "Critical Care Nurse". Null gives null.
 */
fun String?.capitalizeEveryWord(): String? = this?.split(" ")?.joinToString(" ") { word ->
    word.lowercase(Locale.getDefault()).replaceFirstChar { it.titlecase(Locale.getDefault()) }
}

fun String.removeParentheses(): String {
    return this.replace("(", "").replace(")", "")
}

/**
 * If there's not a trailing slash we should add it to the base url
 * @return Converted base url to a satisfactory format or null if there was no baseurl
 */
fun String?.baseUrlFormer(): String?{
    this?.let{
        return if(it.isNotEmpty() && it.last().toString() != "/"){
            "$it/"
        } else{
            it
        }
    }
    return this
}

fun String?.isExpired(): Boolean? {
    val currentTime = Date()
    val timeFormat = SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.ENGLISH)
    return try {
        // A null receiver gives null. Unparseable text also gives null, because the exception is
        // caught.
        this?.let {
            currentTime.after(timeFormat.parse(this)) }
    } catch (t: Throwable) {
        t.printStackTrace()
        null
    }
}

fun formatTitleSubtitle(title: String, subtitle: String?, subtitleColor: Int): SpannableString {

    // The subtitle span starts at title.length + 2 to skip ": ". For example, "Dose" and "5 mg"
    // give "Dose: 5 mg", bold 0..4 and colored 6..10.
    val spannableText = if (subtitle != null) "$title: $subtitle" else "$title:"
    val string = SpannableString(spannableText)

    string.setSpan(
        StyleSpan(Typeface.BOLD),
        0,
        title.length,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
    )

    subtitle?.takeIf { it.isNotEmpty() }?.let {
        string.setSpan(
            ForegroundColorSpan(subtitleColor), title.length + 2, spannableText.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }
    return string
}

/**
 * Removes all digits from the string and trims the result.
 */
fun String?.deleteDigits(): String {
    // Only the ends are trimmed, e.g. "Vitamin B12 " gives "Vitamin B". Inner spaces stay.
    return this?.replace("\\d".toRegex(), "")?.trim() ?: ""
}

/**
 * Matching ignores case. Null or unknown codes give null.
 */
fun String?.parseSite(): String? = when (this?.lowercase(Locale.ROOT)) {
    "admix" -> "Admixture"
    "soln" -> "Solution"
    "syr" -> "Syringe"
    "ysite" -> "Y-Site"
    else -> null
}

/**
 * Inserts the number after the first compatibility study section header found
 * (e.g. <h1><b>Y-Site Compatibility Study:</b></h1>)
 *
 * @param studyNumber to insert into title
 */
fun insertCompatibilityStudyNumber(html: String, studyNumber: Int): String {
    //Lazy copy
    var text = html

    val sectionTitles = listOf("Y-Site Compatibility Study",
            "Admixture Compatibility Study",
            "Solution Compatibility Study",
            "Syringe Compatibility Study")

    //List of substitutions to be made
    for (title in sectionTitles) {
        // Titles are tried in list order, not text order. Only the first one found gets the
        // number, e.g. "Y-Site Compatibility Study 3".
        val indexOf = text.indexOf(title)

        //If we can't find a match, move on
        if(indexOf == -1) continue

        //Break our string into two pieces
        val before = text.substring(0, indexOf)
        val after = text.substring(indexOf + title.length, text.length)

        //Insert the original plus the study number
        text = before + title + " " + studyNumber + after
        break
    }

    return text
}

/**
 * Certain strings from the API response contain html tags which clutters UI. This returns just the text portion.
 */
fun String.getTextFromHtml(): String {
    var text = this
    // Text without both angle brackets is returned as is, with no entity decoding.
    if (this.contains("<") && this.contains(">")) {
        text = HtmlCompat.fromHtml(this, HtmlCompat.FROM_HTML_MODE_COMPACT).toString()
    }
    return text
}

/**
 * Encodes HTML entities and removes invalid code points.
 */
public fun String?.sanitizeXMLInput() : String? = StringUtils.stringByEncodingHTMLEntities(this)?.withoutInvalidUTF()

/**
 * Drops invalid code points and unpaired surrogates.
 */
public fun String?.withoutInvalidUTF() : String? = this?.codePoints()
    ?.filter { Character.isValidCodePoint(it) }
    ?. filter {!isUnpairedSurrogate(it) }
    ?.collect({ StringBuilder() }, { builder, codePoint -> builder.appendCodePoint(codePoint) }, { builder, other -> builder.append(other) })
    ?.toString()

/**
 * codePoints() joins valid pairs into supplementary code points, so any value left in the
 * surrogate range is unpaired.
 */
private fun isUnpairedSurrogate(codePoint: Int): Boolean = codePoint in '\uD800'.code..'\uDFFF'.code
