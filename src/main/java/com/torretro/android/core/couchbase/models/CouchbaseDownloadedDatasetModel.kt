/*
 * Holds a downloaded dataset's code, name, size and optional details, and lets it be passed
 * through an Android Parcel. writeToParcel and createFromParcel must keep the same field order.
 * Each nullable Int or Boolean is written as a 0/1 presence flag, and its value follows only when
 * the flag is 1. The index is looked up again on every read, from the downloaded dataset codes
 * stored in shared preferences.
 */
package com.torretro.android.core.couchbase.models

import android.os.Parcel
import android.os.Parcelable
import com.torretro.android.core.couchbase.library.DatabaseAdapterItem
import com.torretro.android.core.managers.SharedPreferencesManager
import com.torretro.android.core.model.LexiApplication

data class CouchbaseDownloadedDatasetModel(override val code: String?
                                                , override val name: String?
                                                , override val size: String?
                                                , override val id: Int? = null
                                                , override val isExpired: Boolean? = null
                                                , override val description: String? = null
                                                , var isUpdating: Boolean? = null
                                                , var updatePercentComplete: Int? = null): DatabaseAdapterItem,
    Parcelable {

    /**
     * This is null when no codes are stored, and -1 when this code is missing from the list. For
     * example, codes [A, B] with code B give 1.
     */
    override val index: Int? get() {
        val downloadedDatasetCodes = SharedPreferencesManager.getInstance(LexiApplication.getApplication()).getDownloadedDatasetCodes()
        return downloadedDatasetCodes?.indexOf(code)
    }

    override fun describeContents(): Int {
        return 0
    }
    /**
     * Strings are written directly. The other fields use a flag-then-value pair.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(code)
        dest.writeString(name)
        dest.writeString(size)
        // A null id writes only 0. An id of 7 writes 1 and then 7, so the reader knows whether a
        // second int follows.
        if(id == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(id)
        }
        // A present Boolean is written as 1 for true and 0 for false after its flag.
        if(isExpired == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            if(isExpired) dest.writeInt(1) else dest.writeInt(0)
        }

        dest.writeString(description)

        // This is copied into a local because a var property cannot be smart-cast to non-null.
        val isUpdating = this.isUpdating
        if(isUpdating == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            if(isUpdating) dest.writeInt(1) else dest.writeInt(0)
        }

        val updatePercentComplete = this.updatePercentComplete
        if(updatePercentComplete == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(updatePercentComplete)
        }
    }

    companion object CREATOR : Parcelable.Creator<CouchbaseDownloadedDatasetModel> {
        override fun createFromParcel(source: Parcel): CouchbaseDownloadedDatasetModel {
            // Reads follow the write order. Each flag is read first, and a value is read only when
            // the flag is non-zero.
            return CouchbaseDownloadedDatasetModel(source.readString()
                , source.readString()
                , source.readString()
                , if(source.readInt() == 0) null else source.readInt()
                , if(source.readInt() == 0) null else source.readInt() != 0
                , source.readString()
                , if(source.readInt() == 0) null else source.readInt() != 0
                , if(source.readInt() == 0) null else source.readInt())
        }

        /**
         * Returns an array of nulls for the Parcelable framework to fill.
         */
        override fun newArray(size: Int): Array<CouchbaseDownloadedDatasetModel?> {
            return arrayOfNulls(size)
        }

    }
}
