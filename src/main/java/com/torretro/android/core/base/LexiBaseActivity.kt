package com.torretro.android.core.base

import androidx.appcompat.app.AppCompatActivity

/**
 * Base [AppCompatActivity] class for the app's Activities
 */
open class LexiBaseActivity: AppCompatActivity()
