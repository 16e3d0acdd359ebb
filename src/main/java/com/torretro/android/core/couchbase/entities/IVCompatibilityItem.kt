/*
 * IVCompatibilityItem is a singleton menu entry: one shared instance that carries no data.
 */
package com.torretro.android.core.couchbase.entities

object IVCompatibilityItem : MonographMenuItem()
