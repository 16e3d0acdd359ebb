/*
 * PediatricItem is a singleton entry; as an object it holds no per-menu state.
 */
package com.torretro.android.core.couchbase.entities

object PediatricItem : MonographMenuItem()
