/*
 * Records which license and privacy versions were accepted and when this object was built, then
 * tells whether the agreement must be shown again.
 */
package com.torretro.android.core.model

import java.util.Date
import java.util.concurrent.TimeUnit

class LexiLicenseAgreement(slaAgreementVersion: String, privacyAgreementVersion: String) {

    val licenseAgreementVersion: String = slaAgreementVersion
    val privacyAgreementVersion: String = privacyAgreementVersion
    val recordDateMs: Long = Date().time
    var isRecorded = false
    var isProcessing = false

    fun shouldShowAgreement(licenseAgreementVersion: String, privacyAgreementVersion: String): Boolean {
        if (this.licenseAgreementVersion == licenseAgreementVersion && this.privacyAgreementVersion == privacyAgreementVersion) {
            val recordedAge = Date().time - recordDateMs
            // The conversion truncates, so an age of 365.9 days gives 365 and returns false; a
            // mismatch in either version returns true without checking age.
            return TimeUnit.DAYS.convert(recordedAge, TimeUnit.MILLISECONDS) > 365
        }
        return true
    }
}
