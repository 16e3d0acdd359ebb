/*
 * Holds shared Couchbase constants: database names, channel and content type strings, the document
 * property paths used in queries, dataset identifiers, the database file extension and the intent
 * extra key.
 */
package com.torretro.android.core.couchbase

import com.couchbase.lite.Expression
import com.couchbase.lite.PropertyExpression

class CouchbaseSettings {

    companion object {
        const val CHANNEL_WTIH_METADATA = "lexi-dataset"
        const val MAIN_DATABASE_NAME = "main_database"
        const val CACHE_DATABASE_NAME = "cache_database"
        /**
         * This evaluates to "lexi-dataset::".
         */
        const val DOCUMENT_DATASET_QUERY = "${CHANNEL_WTIH_METADATA}::"
        /**
         * This is the nested property path dT inside dMD, which removeFromCouchbase compares
         * against the content type strings.
         */
        val content_datatype: PropertyExpression = Expression.property("dMD.dT")
        const val CONTENT_TYPE_METADATA = "lexi-dataset"
        const val CONTENT_TYPE_DOC = "lexi-doc"
        const val CONTENT_TYPE_MEDIA = "lexi-media"
        const val CONTENT_TYPE_INDEX = "lexi-index"
        const val DATASET_CODE = "datasetCode"
        const val PART_OF_TOKEN_HEADER = "Bearer "
        const val kPediatricPatientDatasetId = 261
        const val kAdultPatientDatasetId = 259

        const val kAdultPatientInfoDatasetCode="pated_f"
        const val kPediatricPatientInfoDatasetCode="pedip_f"

        const val DOC_ID = "id"

        const val DATABASE_EXTENSION_NO_DOT = "cblite2"
        /**
         * This evaluates to ".cblite2", the suffix that removeFromDevice uses to match database
         * files.
         */
        const val DATABASE_EXTENSION = ".${DATABASE_EXTENSION_NO_DOT}"

        const val DATASETS_BUNDLE_KEY = "dataset_bundle"
    }
}
