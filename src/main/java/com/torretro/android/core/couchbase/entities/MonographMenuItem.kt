/*
 * Sealed base, so when expressions over menu items can be exhaustive.
 */
package com.torretro.android.core.couchbase.entities

sealed class MonographMenuItem
