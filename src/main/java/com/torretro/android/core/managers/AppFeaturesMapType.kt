/*
 * Carries the generic type Map<String, Any> so Gson can deserialize into it.
 */
package com.torretro.android.core.managers

import com.google.gson.reflect.TypeToken

object AppFeaturesMapType : TypeToken<Map<String, Any>>()
