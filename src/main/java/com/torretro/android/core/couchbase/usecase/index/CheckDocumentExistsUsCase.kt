/*
 * Contract for a suspending, callable check over a set of document ids.
 */
package com.torretro.android.core.couchbase.usecase.index

interface CheckDocumentExistsUsCase {
    suspend operator fun invoke(docids: Set<String>): List<String>
}
