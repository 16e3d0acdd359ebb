package com.torretro.android.core.managers

import com.google.gson.reflect.TypeToken

/**
 * Gson token that keeps the generic List<String> type for parsing.
 */
object SharedPreferencesManagerGetTopDatasets1Type1 : TypeToken<List<String>>()
