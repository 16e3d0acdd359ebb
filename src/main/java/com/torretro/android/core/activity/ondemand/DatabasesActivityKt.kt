package com.torretro.android.core.activity.ondemand
