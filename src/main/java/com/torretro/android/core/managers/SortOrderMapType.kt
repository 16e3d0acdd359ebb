package com.torretro.android.core.managers

import com.google.gson.reflect.TypeToken

/**
 * Gson token for the nested map of String to map of String to Int.
 */
object SortOrderMapType : TypeToken<HashMap<String, HashMap<String, Int>>>()
