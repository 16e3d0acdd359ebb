package com.torretro.android.core.utils

import com.torretro.android.core.model.analysis.IVCStudyTrissels
import java.util.regex.Pattern

class ComparatorUtils {

    fun getSortedStudies(result: List<IVCStudyTrissels>): List<IVCStudyTrissels> {
        val sorted = if (result.size > 1) {
            val list = result.toMutableList()
            // Orders by drug 1 name, concentration and vehicle, then the same for drug 2. Null
            // vehicles sort first.
            val comparator = Comparator.comparing { obj: IVCStudyTrissels -> obj.drug1_name }
                .thenComparing(Comparator<IVCStudyTrissels> { a, b -> compareConcentrations(a.drug1_concentration, b.drug1_concentration) })
                .thenComparing({ trissels: IVCStudyTrissels -> trissels.drug1_vehicle }, nullsFirst(naturalOrder<String>()))
                .thenComparing { obj: IVCStudyTrissels -> obj.drug2_name }
                .thenComparing(Comparator<IVCStudyTrissels> { a, b -> compareConcentrations(a.drug2_concentration, b.drug2_concentration) })
                .thenComparing({ trissels: IVCStudyTrissels -> trissels.drug2_vehicle }, nullsFirst(naturalOrder<String>()))

            list.sortWith(comparator)

            if (list.size > 1) {
                // sortBy is stable, so rows with the same compatibility_level keep the order set
                // by the comparator above.
                list.sortBy { it.compatibility_level }
            }
            list
        } else {
            // With zero or one study, a copy is returned, not the input list.
            ArrayList<IVCStudyTrissels>().also { it.addAll(result) }
        }
        return sorted
    }

    // String compare of concentrations; when the leading numbers match, a value with non-digit characters sorts first
    private fun compareConcentrations(c1: String?, c2: String?): Int {
        // Handle nulls (nulls go last)
        if (c1 == null && c2 == null) return 0
        // A non-null concentration sorts before a null one.
        if (c1 == null) return 1
        if (c2 == null) return -1
        
        val stringCompare = c1.compareTo(c2)
        
        // Extract leading numbers from both strings
        val num1 = extractLeadingNumber(c1)
        val num2 = extractLeadingNumber(c2)
        
        // Leading digit runs that differ are ordered as strings, so "30mg" sorts before "300"
        val digits1 = c1.takeWhile { it in '0'..'9' }
        val digits2 = c2.takeWhile { it in '0'..'9' }
        if (digits1.isNotEmpty() && digits2.isNotEmpty() && digits1 != digits2) {
            return digits1.compareTo(digits2)
        }
        
        // Special handling: if numbers are the same, the one with non-digit characters comes first
        if (num1 != null && num2 != null && num1 == num2) {
            val hasNonDigit1 = hasNonDigit(c1)
            val hasNonDigit2 = hasNonDigit(c2)
            
            if (hasNonDigit1 && !hasNonDigit2) return -1
            if (!hasNonDigit1 && hasNonDigit2) return 1
        }
        
        // Otherwise plain string order, so "100" sorts before "30".
        return stringCompare
    }

    // Extract leading number from string (e.g., "30mg" -> 30, "100%" -> 100)
    private fun extractLeadingNumber(str: String): Int? {
        val pattern = Pattern.compile("^\\d+")
        val matcher = pattern.matcher(str)
        return if (matcher.find()) {
            // A run of digits beyond the Int range makes toInt throw NumberFormatException.
            matcher.group().toInt()
        } else {
            null
        }
    }

    // Check if string contains any non-digit characters
    private fun hasNonDigit(str: String): Boolean {
        return str.any { !it.isDigit() }
    }

    companion object {
        /**
         * Comparator that sorts alphabetical strings before non-alphabetical (i.e. numerical)
         */
        fun alphaFirstComparator(a: String, b: String): Int {
            // An empty string counts as alphabetical. Example: "apple" sorts before "10mg".
            return if (a.isEmpty() || a[0].isLetter()) {
                if (b.isEmpty() || b[0].isLetter()) {
                    // Within the same group the comparison ignores case.
                    a.lowercase().compareTo(b.lowercase())
                } else {
                    -1
                }
            } else if (b.isNotEmpty() && !b[0].isLetter()) {
                a.lowercase().compareTo(b.lowercase())
            } else {
                1
            }
        }
    }
}
