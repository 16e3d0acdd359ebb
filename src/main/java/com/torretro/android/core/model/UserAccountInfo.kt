/*
 * Holds user account details that Gson reads from JSON, with each SerializedName key mapped to a
 * nullable field.
 */
package com.torretro.android.core.model

import com.google.gson.annotations.SerializedName

data class UserAccountInfo(
    @SerializedName("email")
    var email: String?,

    @SerializedName("x_wk_role")
    var role: String?,

    @SerializedName("x_wk_specialty")
    var specialty: String?,

    @SerializedName("name")
    var name: String?
)
