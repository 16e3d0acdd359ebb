/*
 * Describes a dataset offered for download, built from a Couchbase Lite dictionary and passed
 * between Android components as a Parcelable. fromDictionary turns the "dbs" dictionary's
 * "android" entry into nested Dbs, AndroidDbs and CouchbaseDownloadLinksList objects, and the
 * outer model reads its size and links through that chain. Each class writes its fields to a
 * Parcel and reads them back in exactly the same order. Every nullable non-string value is
 * preceded by an int presence flag, so each writer and its reader must change together. Mutable
 * download-progress fields travel with the catalog data.
 */
package com.torretro.android.core.couchbase.models

import android.os.Parcel
import android.os.Parcelable
import com.couchbase.lite.Array
import com.couchbase.lite.Dictionary
import com.torretro.android.core.couchbase.entities.Downloadable

/**
 * Although this is a data class, equals and hashCode below use only id. Two models with the same
 * id but different progress compare equal, and two models with null ids are also equal.
 */
data class CouchbaseAvailableDatasetModel (
        override val id: String?,
        val code: String?,
        override val name: String?,
        override val description: String?,
        val dbs: Dbs? = null,
        override var totalParts: Int? = 0,
        override var currentPart: Int? = 0,
        override var isUpdating: Boolean? = null,
        override var updatePercentComplete: Int? = null,
        override var isReplicatingOrUnzipping: Boolean? = null,
        override var isWaiting: Boolean? = null,
        override var errorMessage: String? = null
) : Parcelable, Downloadable {
    /**
     * Null when dbs or its androidDbs is null, so callers must handle a missing size.
     */
    override val size: String?
        get() = dbs?.androidDbs?.size
    val downloadLinks: List<CouchbaseDownloadLinksList>?
        get() = dbs?.androidDbs?.links

    data class Dbs(
            val androidDbs: AndroidDbs?
    ) : Parcelable {
        /**
         * Reads the presence flag written by writeToParcel: 0 means null, and any other value
         * means the AndroidDbs fields follow directly.
         */
        constructor(parcel: Parcel) : this(
                if (parcel.readInt() == 0) null else AndroidDbs.CREATOR.createFromParcel(parcel)) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // The flag comes before the nested fields so the reader knows whether to call
            // AndroidDbs.CREATOR at all.
            if (androidDbs == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                androidDbs.writeToParcel(parcel, flags)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Dbs> {
            override fun createFromParcel(parcel: Parcel): Dbs = parcel.run { Dbs(parcel) }
            override fun newArray(size: Int): kotlin.Array<Dbs?> = arrayOfNulls(size)
        }
    }
    /**
             * AndroidDbs entity
             *
             * @property links
             * @property size
             */
    data class AndroidDbs(
            val links: ArrayList<CouchbaseDownloadLinksList>?,
            val size: String?
    ) : Parcelable {
        /**
         * With two links and size "S", the parcel holds 1, 2, link1's two strings, link2's two
         * strings, then "S". The constructor consumes them in that same order.
         */
        constructor(parcel: Parcel) : this(
                // A presence flag, then the element count, then each element
                if (parcel.readInt() == 0) null else parcel.readInt().let { count ->
                    ArrayList<CouchbaseDownloadLinksList>(count).apply {
                        for (i in 0 until count) {
                            add(CouchbaseDownloadLinksList.CREATOR.createFromParcel(parcel))
                        }
                    }
                },
                parcel.readString()) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            if (links == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                // The count goes before the elements so the reader can size the list and know when
                // to stop reading links.
                parcel.writeInt(links.size)
                for (link in links) {
                    link.writeToParcel(parcel, flags)
                }
            }
            // Size is written after the whole links block, which is why the constructor reads it
            // last.
            parcel.writeString(size)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<AndroidDbs> {
                override fun createFromParcel(parcel: Parcel): AndroidDbs {
                    return AndroidDbs(parcel)
                }

                override fun newArray(size: Int): kotlin.Array<AndroidDbs?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * Download link and key of one database file of the dataset
     */
    data class CouchbaseDownloadLinksList(
            val link: String?,
            val key: String?
    ) : Parcelable {
        constructor(parcel: Parcel) : this(
                parcel.readString(),
                parcel.readString()) {
        }

        /**
         * Link then key, the same order the parcel constructor reads them.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(link)
            parcel.writeString(key)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<CouchbaseDownloadLinksList> {
            override fun createFromParcel(parcel: Parcel): CouchbaseDownloadLinksList {
                return CouchbaseDownloadLinksList(parcel)
            }

            override fun newArray(size: Int): kotlin.Array<CouchbaseDownloadLinksList?> {
                return arrayOfNulls(size)
            }
        }
    }

    companion object {

        /**
         * Keys used to read the dataset document and its nested "dbs" dictionary.
         */
        const val DATASET_ID = "id"
        const val DATASET_CODE = "code"
        const val DATASET_NAME = "name"
        const val DATASET_DESCRIPTION = "description"
        const val DATASET_DBS = "dbs"
        const val DATASET_DBS_ANDROID = "android"
        const val DATASET_DBS_LINKS = "links"
        const val DATASET_DBS_KEY = "key"
        const val DATASET_DBS_LINK = "link"
        const val DATASET_DBS_SIZE = "size"

        /**
         * Carries over only code, name, size and description. The id, the links and all progress
         * fields are dropped.
         */
        fun CouchbaseAvailableDatasetModel.toCouchbaseDownloadedDatasetModel(): CouchbaseDownloadedDatasetModel {
            return CouchbaseDownloadedDatasetModel(
                    this.code,
                    this.name,
                    this.size,
                    description = this.description
            )
        }

        /**
         * Any input that is not a Dictionary, null included, gives null. A dictionary with no
         * "android" entry still gives a Dbs whose AndroidDbs has an empty list and a null size.
         * For example, {"android": {"links": [{"link": "a", "key": "k"}], "size": "S"}} yields
         * Dbs(AndroidDbs([("a", "k")], "S")).
         */
        fun fromDictionary(dictionary: Any?): Dbs? {
            return when (dictionary) {
                is Dictionary -> {

                    //    Get the Android from the dbs
                    val android: Dictionary? = dictionary.getValue(DATASET_DBS_ANDROID) as Dictionary?
                    val links: Array? = android?.getArray(DATASET_DBS_LINKS)


                    // Starts as an empty list, so links here is never null even when the array is
                    // absent, unlike links read back from a parcel.
                    val mLinks: ArrayList<CouchbaseDownloadLinksList> = ArrayList<CouchbaseDownloadLinksList>()

                    if (links != null) {
                        for (link in links) {
                            // A null array element still adds an entry, with both link and key
                            // null.
                            val linkDictionary = link as Dictionary?
                            mLinks.add(CouchbaseDownloadLinksList(
                                    linkDictionary?.getString(DATASET_DBS_LINK),
                                    linkDictionary?.getString(DATASET_DBS_KEY)
                            ))
                        }
                    }

                    Dbs(
                            AndroidDbs(mLinks, android?.getString(DATASET_DBS_SIZE))
                    )
                }
                else -> null
            }
        }

        @JvmField
        val CREATOR: Parcelable.Creator<CouchbaseAvailableDatasetModel> = object : Parcelable.Creator<CouchbaseAvailableDatasetModel> {
            override fun createFromParcel(parcel: Parcel): CouchbaseAvailableDatasetModel {
                // Reads fields in the order writeToParcel writes them. Each Boolean uses two ints:
                // isUpdating = false arrives as 1, 0, and null arrives as a single 0.
                return CouchbaseAvailableDatasetModel(
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        if (parcel.readInt() == 0) null else Dbs.CREATOR.createFromParcel(parcel),
                        if (parcel.readInt() == 0) null else parcel.readInt(),
                        if (parcel.readInt() == 0) null else parcel.readInt(),
                        if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                        if (parcel.readInt() == 0) null else parcel.readInt(),
                        if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                        if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                        parcel.readString()
                )
            }

            override fun newArray(size: Int): kotlin.Array<CouchbaseAvailableDatasetModel?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun equals(other: Any?): Boolean {
        // Only id is compared, so list lookups and removals match a dataset regardless of its
        // progress state.
        return other != null && other is CouchbaseAvailableDatasetModel && other.id == this.id
    }

    override fun hashCode(): Int {
        // Matches equals by hashing only id. A null id hashes to 0.
        return id?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "CouchbaseAvailableDatasetModel(id=$id, code=$code, name=$name, description=$description, dbs=$dbs, totalParts=$totalParts, currentPart=$currentPart, isUpdating=$isUpdating, updatePercentComplete=$updatePercentComplete, isReplicatingOrUnzipping=$isReplicatingOrUnzipping, isWaiting=$isWaiting, errorMessage=$errorMessage)"
    }


    /**
     * Writes four strings, the dbs block, six flagged values in parameter order, then
     * errorMessage. Adding a field means updating both this method and CREATOR.createFromParcel at
     * the same position.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(code)
        parcel.writeString(name)
        parcel.writeString(description)
        if (dbs == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            dbs.writeToParcel(parcel, flags)
        }
        if (totalParts == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The !! is needed because a mutable var property is not smart-cast after the null
            // check.
            parcel.writeInt(totalParts!!)
        }
        if (currentPart == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(currentPart!!)
        }
        if (isUpdating == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // Parcel has no nullable Boolean, so the value is stored as 1 or 0 after its presence
            // flag.
            parcel.writeInt(if (isUpdating!!) 1 else 0)
        }
        if (updatePercentComplete == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(updatePercentComplete!!)
        }
        if (isReplicatingOrUnzipping == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (isReplicatingOrUnzipping!!) 1 else 0)
        }
        if (isWaiting == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (isWaiting!!) 1 else 0)
        }
        parcel.writeString(errorMessage)
    }

    override fun describeContents(): Int {
        return 0
    }


}
