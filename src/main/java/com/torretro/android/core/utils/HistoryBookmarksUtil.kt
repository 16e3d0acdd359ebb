/*
 * Opens a history or bookmark entry unless its dao is mid-update. If it is expired, an alert is
 * shown instead. If content delivery is enabled and the dao isn't a CalcDatabase, it opens the
 * server-backed monograph screen. If the document has a positive last statement id and content, it
 * stores the document and opens the local monograph screen. Otherwise it reports the file as not
 * found, and any exception does the same.
 */
package com.torretro.android.core.utils

import android.app.Activity
import com.torretro.android.core.activity.v2.BaseActivity
import com.torretro.android.core.couchbase.monograph.MonographActivity
import com.torretro.android.core.dao.CalcDatabase
import com.torretro.android.core.model.LibraryDocument
import com.torretro.android.core.service.edge.ServerInfoDataManager

class HistoryBookmarksUtil {
    companion object {
        fun onItemClick(activity: Activity, libraryDocument: LibraryDocument) {
            try {
                // While an update is being applied, the click is silently ignored.
                if (!libraryDocument.dao.isApplyUpdating) {
                    val lastStopId = libraryDocument.dao.lastStatementId
                    // The expired check takes priority over both open paths, and a failed
                    // BaseActivity cast lands in the catch below.
                    if (libraryDocument.dao.isExpired) {
                        (activity as BaseActivity).showExpiredDatasetAlertHistory(libraryDocument.dao.title)
                    } else {
                        if (ServerInfoDataManager.getInstance(activity)
                                .isContentDeliveryFeatureEnabled() && libraryDocument.dao !is CalcDatabase // Open Monograph Activity (Server Data)
                        ) {
                            activity.startActivity(
                                MonographActivity.getIntent(
                                    activity, libraryDocument.docId.toString(), "", libraryDocument.dao.productName, true
                                )
                            )
                        }
                        else if (lastStopId != null && lastStopId > 0 && libraryDocument.getContent() != null) {
                            // The current time in milliseconds is the key passed to both
                            // setSelectedDocument and the intent.
                            val sId = System.currentTimeMillis()
                            ActivityUtils.setSelectedDocument(activity, sId, libraryDocument)
                            activity.startActivity(
                                com.torretro.android.core.activity.MonographActivity.intentWithBundle(
                                    activity, sId, ""
                                )
                            )
                        } else {
                            DialogUtils.showFileNotFound(activity)
                        }
                    }
                }
            } catch (ioException: Exception) {
                DialogUtils.showFileNotFound(activity)
            }
        }
    }
}
