/*
 * App name and version captured from a Context through AppInfoUtil, sent inside each Usage both as
 * JSON (keys appVersion and appName) and in parcels.
 */
package com.wk.usage.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.wk.usage.utils.AppInfoUtil;

public class UsageAppInfo implements Parcelable {

    public static final Creator<UsageAppInfo> CREATOR = new Creator<UsageAppInfo>() {
        @Override
        public UsageAppInfo createFromParcel(Parcel in) {
            return new UsageAppInfo(in);
        }

        @Override
        public UsageAppInfo[] newArray(int size) {
            return new UsageAppInfo[size];
        }
    };
    private static final String TAG = UsageAppInfo.class.getName();
    @SerializedName("appVersion")
    @Expose
    private String appVersion;
    @SerializedName("appName")
    @Expose
    private String appName;

    /**
     * Values are read once at construction and never refreshed.
     */
    public UsageAppInfo(Context context) {
        this.appVersion = AppInfoUtil.getAppVersion(context);
        this.appName = AppInfoUtil.getAppName(context);
    }

    public String getAppVersion() {
        return appVersion;
    }

    /**
     * Must read in the same order writeToParcel writes: version, then name.
     */
    protected UsageAppInfo(Parcel in) {
        appVersion = in.readString();
        appName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // appName has no getter; it only leaves this object through Gson or the parcel.
        dest.writeString(appVersion);
        dest.writeString(appName);
    }
}
