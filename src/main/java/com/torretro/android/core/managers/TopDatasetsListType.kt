package com.torretro.android.core.managers

import com.google.gson.reflect.TypeToken

/**
 * Carries List<String> as a generic type token for Gson deserialization.
 */
object TopDatasetsListType : TypeToken<List<String>>()
