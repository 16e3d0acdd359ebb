/*
 * Drug-identification search by a typed identifier, which must be longer than three characters
 * once spaces, hyphens and slashes are removed.
 */
package com.torretro.android.core.model.drugid;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import com.torretro.android.core.R;

public class DrugIdIdentifierSelection extends DrugIdSelection {

    public static final Parcelable.Creator<DrugIdIdentifierSelection> CREATOR
            = new Parcelable.Creator<DrugIdIdentifierSelection>() {
        @Override
        public DrugIdIdentifierSelection createFromParcel(Parcel src) {
            return new DrugIdIdentifierSelection(src);
        }

        @Override
        public DrugIdIdentifierSelection[] newArray(int size) {
            return new DrugIdIdentifierSelection[size];
        }
    };
    private String mIdentifier;

    protected DrugIdIdentifierSelection(Parcel in) {
        super(in);
        mIdentifier = in.readString();
    }

    /**
     * Starts with a null identifier, which fails the minimum check until one is set.
     */
    public DrugIdIdentifierSelection() {
    }

    public String getIdentifier() {
        return mIdentifier;
    }

    public void setIdentifier(String identifier) {
        this.mIdentifier = identifier;
    }

    @Override
    public boolean doesMeetMinimumSearchRequirement() {
        StringBuilder b = new StringBuilder();
        b.append(mIdentifier == null ? "" : mIdentifier);
        // remove special characters
        b.replace(0, b.length(), b.toString().replaceAll("[ \\-/]", ""));
        // Each % becomes \%, so it counts as two characters: "12%" becomes "12\%", length 4, and
        // passes.
        b.replace(0, b.length(), b.toString().replace("%", "\\%")); // escape wildcards
        return b.toString() != null && b.toString().length() > 3;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the superclass data, matching the read order in the Parcel constructor.
        dest.writeString(mIdentifier);
    }

    @Override
    public String getDoesNotMeetMinimumSearchRequirementMessage(Resources res) {
        // Text shown when doesMeetMinimumSearchRequirement returns false.
        return res.getString(R.string.drug_id_min_char_not_met);
    }
}
