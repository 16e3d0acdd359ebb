/*
 * Drives DiffUtil over Downloadable lists, matching rows by id and treating a row as changed when
 * any of eleven listed display fields differs. For a changed row whose new item is updating, it
 * returns a PROGRESS payload. That payload lets the adapter refresh only the progress views
 * instead of rebinding the whole row.
 */
package com.torretro.android.core.couchbase.library

import androidx.recyclerview.widget.DiffUtil
import com.torretro.android.core.couchbase.entities.Downloadable

class DownloadableDiffUtilCallback(
    private val oldList: List<Downloadable>,
    private val newList: List<Downloadable>
) : DiffUtil.Callback() {

    override fun getOldListSize(): Int = oldList.size

    override fun getNewListSize(): Int = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldList[oldItemPosition].id == newList[newItemPosition].id
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldDownload = oldList[oldItemPosition]
        val newDownload = newList[newItemPosition]

        // Fields not listed here are ignored, so a change in only those fields leaves the row
        // unrefreshed; id is checked again even though areItemsTheSame already matched it.
        return oldDownload.id == newDownload.id &&
                oldDownload.name == newDownload.name &&
                oldDownload.description == newDownload.description &&
                oldDownload.isUpdating == newDownload.isUpdating &&
                oldDownload.size == newDownload.size &&
                oldDownload.updatePercentComplete == newDownload.updatePercentComplete &&
                oldDownload.isReplicatingOrUnzipping == newDownload.isReplicatingOrUnzipping &&
                oldDownload.isWaiting == newDownload.isWaiting &&
                oldDownload.errorMessage == newDownload.errorMessage &&
                oldDownload.currentPart == newDownload.currentPart &&
                oldDownload.totalParts == newDownload.totalParts
    }

    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
        val newDownload = newList[newItemPosition]

        // A null isUpdating counts as not updating; the default payload from DiffUtil.Callback is
        // null, which makes the adapter rebind the whole row.
        if (newDownload.isUpdating != null && newDownload.isUpdating!!) {
            return UpdatePayload.PROGRESS
        }

        return super.getChangePayload(oldItemPosition, newItemPosition)
    }

    enum class UpdatePayload {
        PROGRESS
    }
}
