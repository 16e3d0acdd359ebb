package com.torretro.android.core.activity.v2

/**
 * Marker class with no members.
 */
class QnfLauncherAlias
