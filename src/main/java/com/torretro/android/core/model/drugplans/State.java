/*
 * Pairs a state's full name with its abbreviation; toString yields the full name, and equality
 * stays identity-based because equals is not overridden.
 */
package com.torretro.android.core.model.drugplans;

public class State {
    private String mName;
    private String mAbbreviation;

    public State(String name, String abbr) {
        mName = name;
        mAbbreviation = abbr;
    }

    public String getName() {
        return mName;
    }

    public String getAbbreviation() {
        return mAbbreviation;
    }

    @Override
    public String toString() {
        return mName;
    }
}
