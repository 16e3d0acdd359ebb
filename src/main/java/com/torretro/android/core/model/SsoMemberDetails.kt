/*
 * Immutable data record of a member's profile details, with equality and copy from the data class.
 */
package com.torretro.android.core.model

import com.torretro.android.core.utils.Entitlement

/**
 * Only the first three display strings are non-null; every other field, including the entitlement
 * list, may be null.
 */
data class SsoMemberDetails(val practiceSettingDisplay: String,
                            val roleDisplay: String,
                            val specialtyDisplay: String,
                            val industryDisplay: String?,
                            val occupationDisplay: String?,
                            val country: String?,
                            val state: String?,
                            val practiceSettings: String?,
                            val role: String?,
                            val specialty: String?,
                            val industry: String?,
                            val entitlement: String?,
                            val occupation: String?,
                            val entitlements: List<Entitlement>?)
