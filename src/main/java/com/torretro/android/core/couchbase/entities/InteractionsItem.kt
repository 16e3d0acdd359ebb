/*
 * This menu entry may carry an AnalysisItem, or null when there is none.
 */
package com.torretro.android.core.couchbase.entities

import com.torretro.android.core.model.analysis.AnalysisItem

class InteractionsItem(val analysisItem: AnalysisItem?) : MonographMenuItem()
