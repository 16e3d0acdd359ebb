/*
 * Holds an account's IAP, device, email, individual or enterprise flags, pre-auth codes and IAP
 * transaction id in nullable fields named the same for Gson and Moshi. It can pass between Android
 * components as a Parcelable or be flattened into a map. writeToParcel and
 * CREATOR.createFromParcel must handle the same fields in the same order. Each nullable Boolean is
 * stored as a presence int, followed by a value int only when present.
 */
package com.torretro.android.core.usage

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.squareup.moshi.Json

@Keep
class LexiUsageAccountInfo (
    @SerializedName("isIAP")
    @Json(name = "isIAP")
    val isIAP: Boolean?,

    @SerializedName("deviceId")
    @Json(name = "deviceId")
    val deviceId: String?,

    @SerializedName("emailAddress")
    @Json(name = "emailAddress")
    val emailAddress: String?,

    @SerializedName("isIndividual")
    @Json(name = "isIndividual")
    val isIndividual: Boolean?,

    @SerializedName("isEnterprise")
    @Json(name = "isEnterprise")
    val isEnterprise: Boolean?,

    @SerializedName("preAuthCodes")
    @Json(name = "preAuthCodes")
    val preAuthCodes: Array<String>?,

    @SerializedName("iapTransactionId")
    @Json(name = "iapTransactionId")
    val iapTransactionId: String?
): Parcelable {

    /**
     * Serializes to JSON with Gson and parses it back as a generic map. Gson omits null fields by
     * default, so with deviceId null the map has no deviceId key. The string array comes back as a
     * List.
     */
    fun convertToMap(): Map<String, Any> {
        val gson = Gson()
        val json = gson.toJson(this)
        return gson.fromJson<Map<String, Any>>(json, (object : TypeToken<Map<String, Any>>() {}).type)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Encoding: null writes 0; true writes 1 then 1; false writes 1 then 0. The reader relies
        // on this to tell null from false.
        isIAP?.let {
            parcel.writeInt(1)
            if (it)
                parcel.writeInt(1)
            else
                parcel.writeInt(0)
        }?: kotlin.run {
            parcel.writeInt(0)
        }

        parcel.writeString(this.deviceId)
        parcel.writeString(this.emailAddress)

        isIndividual?.let {
            parcel.writeInt(1)
            if (it)
                parcel.writeInt(1)
            else
                parcel.writeInt(0)
        }?: kotlin.run {
            parcel.writeInt(0)
        }

        isEnterprise?.let {
            parcel.writeInt(1)
            if (it)
                parcel.writeInt(1)
            else
                parcel.writeInt(0)
        }?: kotlin.run {
            parcel.writeInt(0)
        }
        // A null array is written with a length marker that createStringArray turns back into
        // null.
        parcel.writeStringArray(preAuthCodes)

        parcel.writeString(this.iapTransactionId)
    }

    companion object {

    @JvmField
    val CREATOR = object : Parcelable.Creator<LexiUsageAccountInfo> {
        override fun createFromParcel(parcel: Parcel): LexiUsageAccountInfo {
            // Reads mirror writeToParcel's order. A missing or extra int would shift every later
            // field.
            val hasIsIAP = parcel.readInt()
            val mIsIAP = if (hasIsIAP != 0) {
                val isIAPValue = parcel.readInt()
                isIAPValue != 0
            } else {
                null
            }

            val deviceId = parcel.readString()

            val emailAddress = parcel.readString()



            // Same presence-then-value pattern as isIAP, with the value read only when the
            // presence int is nonzero.
            val mIsIndividual = if (parcel.readInt() != 0) {
                parcel.readInt() != 0
            } else {
                null
            }

            val mIsEnterprise = if (parcel.readInt() != 0) {
                parcel.readInt() != 0
            } else {
                null
            }

            val preAuthCodes = parcel.createStringArray()

            val iapTransactionID = parcel.readString()

            return LexiUsageAccountInfo(
                mIsIAP,
                deviceId,
                emailAddress,
                mIsIndividual,
                mIsEnterprise,
                preAuthCodes,
                iapTransactionID
            )
        }

        // Lets the framework allocate arrays of this type; every slot starts null.
        override fun newArray(size: Int): Array<LexiUsageAccountInfo?> {
            return arrayOfNulls(size)
        }
    }
    }
}
