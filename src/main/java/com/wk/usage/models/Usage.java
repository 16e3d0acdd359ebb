/*
 * Event record carrying an id, creation time, attribute map, type and optional app, device and
 * account info, convertible to JSON through Gson and passable between Android components as a
 * Parcelable. The parcel form writes the attributes as a JSON string and reads them back with
 * Gson, so the field order in writeToParcel and the Parcel constructor must match.
 */
package com.wk.usage.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class Usage implements Parcelable {


    public static final Creator<Usage> CREATOR = new Creator<Usage>() {
        @Override
        public Usage createFromParcel(Parcel in) {
            return new Usage(in);
        }

        @Override
        public Usage[] newArray(int size) {
            return new Usage[size];
        }
    };
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("creation")
    @Expose
    private long creation;
    @SerializedName("attributes")
    @Expose
    private Map<String, Object> attributes;
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("appInfo")
    @Expose
    private UsageAppInfo usageAppInfo;
    @SerializedName("deviceInfo")
    @Expose
    private UsageDeviceInfo usageDeviceInfo;
    @SerializedName("acctInfo")
    @Expose
    private Map accountInfo;


    /**
     * Stores the attributes map as given, without copying; it is null when the builder added no
     * attributes.
     */
    public Usage(String id, long creation, Map attributes, String type) {
        this.id = id;
        this.creation = creation;
        this.attributes = attributes;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getCreation() {
        return creation;
    }

    public void setCreation(long creation) {
        this.creation = creation;
    }

    public void setUsageAppInfo(UsageAppInfo usageAppInfo) {
        this.usageAppInfo = usageAppInfo;
    }

    public UsageDeviceInfo getUsageDeviceInfo() {
        return usageDeviceInfo;
    }

    public Map getAccountInfo() {
        return accountInfo;
    }

    public void setAccountInfo(Map accountInfo) {
        this.accountInfo = accountInfo;
    }

    public void setUsageDeviceInfo(UsageDeviceInfo usageDeviceInfo) {
        this.usageDeviceInfo = usageDeviceInfo;
    }

    @Override
    public String toString() {
        // Produces "Usage:", then a newline, then the full JSON of this object.
        StringBuffer sbUsage = new StringBuffer("Usage:");
        sbUsage.append("\n").append(getSerializedJSON(this));
        return sbUsage.toString();
    }

    public UsageAppInfo getUsageAppInfo() {
        return this.usageAppInfo;
    }

    /**
     * Throws ClassCastException if the value is not a String, and NullPointerException if there
     * are no attributes.
     */
    public String getStringAttribute(String key) {
        return (String) this.attributes.get(key);
    }

    /**
     * After a parcel or JSON round trip Gson yields Double for numbers, so an attribute stored as
     * 5 comes back as 5.0.
     */
    public Number getNumberAttribute(String key) {
        return (Number) this.attributes.get(key);
    }

    /**
     * Reads in exactly the order writeToParcel writes.
     */
    protected Usage(Parcel in) {
        id = in.readString();
        creation = in.readLong();
        usageAppInfo = (UsageAppInfo) in.readValue(UsageAppInfo.class.getClassLoader());
        usageDeviceInfo = (UsageDeviceInfo) in.readValue(UsageDeviceInfo.class.getClassLoader());
        // Gson builds a new map here; numeric values become Double.
        attributes = new Gson().fromJson(in.readString(), Map.class);
        type = in.readString();
        accountInfo = (Map) in.readValue(Map.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeLong(creation);
        parcel.writeValue(usageAppInfo);
        parcel.writeValue(usageDeviceInfo);
        // Attributes travel as JSON text rather than as a parcelled map.
        parcel.writeString(new Gson().toJson(attributes));
        parcel.writeString(type);
        parcel.writeValue(accountInfo);
    }

    /**
     * Keys follow the SerializedName values, for example usageAppInfo becomes appInfo and
     * accountInfo becomes acctInfo.
     */
    public static String getSerializedJSON(Usage usage) {
        Gson gson = new Gson();
        return gson.toJson(usage);
    }

    public static Usage getDeserializedUsage(String serializedJSON){
        Gson gson = new Gson();
        return gson.fromJson(serializedJSON,Usage.class);
    }

    public String getType() {
        return this.type;
    }
}
