/*
 * AdultItem is a single shared instance that serves as one of the monograph menu entries.
 */
package com.torretro.android.core.couchbase.entities

object AdultItem : MonographMenuItem()
