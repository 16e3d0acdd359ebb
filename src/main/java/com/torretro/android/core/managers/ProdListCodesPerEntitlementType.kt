/*
 * Carries Map<String, List<String>> as a generic type token for Gson deserialization.
 */
package com.torretro.android.core.managers

import com.google.gson.reflect.TypeToken

object ProdListCodesPerEntitlementType : TypeToken<Map<String, List<String>>>()
