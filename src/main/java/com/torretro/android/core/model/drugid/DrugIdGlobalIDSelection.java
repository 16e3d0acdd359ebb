/*
 * Drug-identification search keyed by a single global id, created through a factory that rejects
 * missing or non-positive ids, and restorable from a Parcel.
 */
package com.torretro.android.core.model.drugid;

import android.os.Parcel;
import android.os.Parcelable;

import com.torretro.android.core.utils.Log;

public class DrugIdGlobalIDSelection extends DrugIdSelection implements Parcelable {

    public static final Parcelable.Creator<DrugIdGlobalIDSelection> CREATOR
            = new Parcelable.Creator<DrugIdGlobalIDSelection>() {
        @Override
        public DrugIdGlobalIDSelection createFromParcel(Parcel src) {
            return new DrugIdGlobalIDSelection(src);
        }

        @Override
        public DrugIdGlobalIDSelection[] newArray(int size) {
            return new DrugIdGlobalIDSelection[size];
        }
    };
    private Integer mGlobalId;

    private DrugIdGlobalIDSelection(Integer globalId) {
        this.mGlobalId = globalId;
    }

    protected DrugIdGlobalIDSelection(Parcel in) {
        super(in);
        mGlobalId = in.readInt();
    }

    public static DrugIdGlobalIDSelection createNewDrugIdGlobalIDSelection(Integer globalId) {
        // Only positive ids pass; null, 0 and -3 all throw IllegalArgumentException.
        if (globalId == null || globalId <= 0) {
            Log.e("Lexicomp", "trying to create a selection object will null arguments");
            throw new IllegalArgumentException("trying to create a selection object will null arguments");
        }
        return new DrugIdGlobalIDSelection(globalId);
    }

    public Integer getGlobalId() {
        return mGlobalId;
    }

    /**
     * No check here, unlike the factory; a null id makes writeToParcel throw when it unboxes.
     */
    public void setGlobalId(Integer globalId) {
        this.mGlobalId = globalId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the superclass data, matching the read order in the Parcel constructor.
        dest.writeInt(mGlobalId);
    }

}
