/*
 * Holds a drug class and subclass as two mutable strings; both start as empty strings, so the
 * getters return empty text rather than null until a setter runs.
 */
package com.torretro.android.core.model.drugplans;

public class DrugPlanTherapeuticClass {

    private String subClass = "";
    private String drugClass = "";

    public String getDrugClass() {
        return drugClass;
    }

    public void setDrugClass(String drugClass) {
        this.drugClass = drugClass;
    }

    public String getDrugSubclass() {
        return subClass;
    }

    public void setDrugSubclass(String subclass) {
        this.subClass = subclass;
    }
}
