/*
 * Date helpers: today's date as month/day/year text, a check for dates that expire within about
 * two weeks, and rewriting a "Last Updated at" label with the month spelled out.
 */
package com.torretro.android.core.utils

import android.annotation.SuppressLint
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.jvm.JvmStatic

object TimeUtils {
    @JvmStatic fun getTimeFormatted(): String {
        val c = Calendar.getInstance().time
        @SuppressLint("SimpleDateFormat")
        val df = SimpleDateFormat("MM/dd/yyyy")
        return df.format(c)
    }

    fun isAboutToExpire(expiration: Date?): Boolean {
        if (expiration == null) {
            return false
        }

        val currentDate = Date()
        val diff: Long = expiration.time - currentDate.time
        val days = TimeUnit.MILLISECONDS.toDays(diff)
        // toDays truncates toward zero, so a date that passed less than a day ago still gives 0
        // and counts, as does 15 days 23 hours ahead.
        return days in 0..15
    }

    private const val DATE_PREFIX = "Last Updated at "

    fun String.changeLastUpdatedDateFormat(): String {

        if (!this.contains(DATE_PREFIX)) return "-"

        val cutString = this.substringAfter(DATE_PREFIX).trim()

        val sdfInput = SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH)
        // The text after the prefix must be exactly month/day/year; it is reprinted with the full
        // English month name, a two-digit day and the year.
        val date: Date = sdfInput.parse(cutString)

        val sdfOutput = SimpleDateFormat("MMMM dd, yyyy", Locale.ENGLISH)
        return sdfOutput.format(date)
    }
}
