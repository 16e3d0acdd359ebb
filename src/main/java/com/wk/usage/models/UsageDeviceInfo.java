/*
 * Describes the device a usage was recorded on, taking its values from the Build constants and the
 * context's configuration when built from a Context. The same four strings travel two ways. Gson
 * writes them under their SerializedName keys, and Parcelable writes and reads them in a fixed
 * order so the object can pass between Android components.
 */
package com.wk.usage.models;

import android.content.Context;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The device a usage was recorded on: platform, OS version, model and locale, captured once, at
 * construction.
 */
public class UsageDeviceInfo implements Parcelable {

    /**
     * Android uses CREATOR to rebuild instances from a Parcel through the protected constructor.
     */
    public static final Creator<UsageDeviceInfo> CREATOR = new Creator<UsageDeviceInfo>() {
        @Override
        public UsageDeviceInfo createFromParcel(Parcel in) {
            return new UsageDeviceInfo(in);
        }

        @Override
        public UsageDeviceInfo[] newArray(int size) {
            return new UsageDeviceInfo[size];
        }
    };
    @SerializedName("platform")
    @Expose
    private String platform;
    @SerializedName("osVersion")
    @Expose
    private String osVersion;
    @SerializedName("model")
    @Expose
    private String model;
    @SerializedName("locale")
    @Expose
    private String locale;

    public UsageDeviceInfo(Context context) {
        this.platform = "Android";
        this.osVersion = Build.VERSION.RELEASE;
        // Manufacturer and model are joined by one space into a single string.
        this.model = Build.MANUFACTURER + " " + Build.MODEL;
        // Only the first locale of the configuration's list is kept, in Locale.toString form such
        // as en_US.
        this.locale = context.getResources().getConfiguration().getLocales().get(0).toString();
    }

    /**
     * The field order must match writeToParcel.
     */
    protected UsageDeviceInfo(Parcel in) {
        platform = in.readString();
        osVersion = in.readString();
        model = in.readString();
        locale = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(platform);
        dest.writeString(osVersion);
        dest.writeString(model);
        dest.writeString(locale);
    }
}
