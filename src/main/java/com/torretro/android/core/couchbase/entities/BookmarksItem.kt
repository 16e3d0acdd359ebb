/*
 * BookmarksItem holds one flag, isAdded, and does not extend MonographMenuItem.
 */
package com.torretro.android.core.couchbase.entities

class BookmarksItem(val isAdded: Boolean)
