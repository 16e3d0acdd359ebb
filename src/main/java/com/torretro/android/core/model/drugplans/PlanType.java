/*
 * Pairs a numeric plan type id with a name; toString returns the name, and equality stays
 * identity-based because equals is not overridden.
 */
package com.torretro.android.core.model.drugplans;

public class PlanType {

    private int mPlanId;
    private String mPlanName;

    public PlanType(int id, String planName) {

        mPlanId = id;
        mPlanName = planName;
    }

    public String getName() {
        return mPlanName;
    }

    public int getId() {
        return mPlanId;
    }

    @Override
    public String toString() {
        return mPlanName;
    }
}
