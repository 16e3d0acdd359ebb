/*
 * Menu entry that carries an optional analysis item, which may be null.
 */
package com.torretro.android.core.couchbase.entities

import com.torretro.android.core.model.analysis.AnalysisItem

class IVCItem (val analysisItem: AnalysisItem?) : MonographMenuItem()
