/*
 * Enumerates four search categories: database, index, document and others.
 */
package com.torretro.android.core.enums

enum class SearchType {
    Database,
    Index,
    Document,
    Others
}
