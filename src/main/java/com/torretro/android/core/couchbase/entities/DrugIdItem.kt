/*
 * DrugIdItem is a singleton entry in the sealed monograph menu item hierarchy.
 */
package com.torretro.android.core.couchbase.entities

object DrugIdItem : MonographMenuItem()
