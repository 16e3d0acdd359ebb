/*
 * Declares an empty IndexItem model class that has no members.
 */
package com.torretro.android.core.model.index

class IndexItem
