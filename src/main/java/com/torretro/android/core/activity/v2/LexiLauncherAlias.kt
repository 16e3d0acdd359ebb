/*
 * Declares an empty class with no members, state or behaviour.
 */
package com.torretro.android.core.activity.v2

class LexiLauncherAlias
