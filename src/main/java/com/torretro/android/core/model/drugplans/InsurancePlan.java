/*
 * Describes an insurance plan by a numeric plan id, a plan type id and a display name, all fixed
 * at construction, and can be serialized. Equality and hashing use only the plan id, so two
 * instances with the same id but different names are treated as the same plan in sets and maps.
 */
package com.torretro.android.core.model.drugplans;

import java.io.Serializable;

public class InsurancePlan implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized plans readable after compatible class changes.
     */
    private static final long serialVersionUID = -4273714670310773808L;

    private int planId;
    private String name;
    private int planTypeId;

    public InsurancePlan(int planId, int planTypeId, String name) {
        this.planId = planId;
        this.planTypeId = planTypeId;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return planId;
    }

    public int getPlanTypeId() {
        return planTypeId;
    }

    @Override
    public String toString(){
        return name;
    }

    @Override
    public boolean equals(Object o) {
        // Comparing only planId matches hashCode returning planId, so equal plans always share a
        // hash; any non-plan argument, including null, falls to Object.equals and gives false.
        if (o instanceof InsurancePlan) {
            return (planId == ((InsurancePlan) o).getId());
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return planId;
    }
}
