/*
 * Holds one registration form's entries; the numeric occupation and setting codes and the country
 * code can be filled in after construction.
 */
package com.torretro.android.core.managers

class Register(
         val firstName: String,
         val lastName: String,
         val email: String,
         val password: String,
         val occupation: String,
         val setting: String,
         val country: String,
         var occupationInt: Int = 0,
         var settingInt: Int = 0,
         var countryCode: String? = ""
)
