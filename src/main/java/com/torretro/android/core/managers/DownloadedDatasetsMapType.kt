/*
 * Carries LinkedHashMap<String, String> for Gson so deserialized entries keep their order.
 */
package com.torretro.android.core.managers

import com.google.gson.reflect.TypeToken

object DownloadedDatasetsMapType : TypeToken<LinkedHashMap<String, String>>()
