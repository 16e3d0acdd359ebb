/*
 * Contract that maps a document id to a string result.
 */
package com.torretro.android.core.couchbase.usecase.monograph

interface GetDocumentByIdUseCase {

	suspend operator fun invoke(docId: String): String
}
