package com.torretro.android.core.couchbase.usecase.monograph

import com.couchbase.lite.ResultSet
import com.torretro.android.core.couchbase.data.LexiDataSource

class GetDocumentByIdUseCaseImpl(
    private val dataSource: LexiDataSource<ResultSet>,
) : GetDocumentByIdUseCase {

	override suspend operator fun invoke(docId: String): String {
		// No dispatcher switch here, so the data source call runs on the caller's context.
		val document = dataSource.getDocument(docId)
		// Yields "null" when the document or its revision is missing
		return document?.let {
			it["rev"]
		}.toString()
	}
}
