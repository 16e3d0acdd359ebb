/*
 * Carries the generic type List<Application> so Gson can deserialize into it.
 */
package com.torretro.android.core.managers

import com.google.gson.reflect.TypeToken
import com.torretro.android.core.utils.Application

object ApplicationListType : TypeToken<List<Application>>()
