/*
 * Declares an empty marker interface for adapter types.
 */
package com.torretro.android.core.couchbase.adapters

interface LexiBaseAdapter
