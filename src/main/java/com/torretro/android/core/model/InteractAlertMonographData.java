/*
 * Carries three values together: a list of library documents, a list of drug-to-drug documents and
 * a comparison definition. All three are set once in the constructor, and there are no setters.
 * The getters return the stored list objects themselves, so a change made through one is seen by
 * every holder.
 */
package com.torretro.android.core.model;

import java.util.ArrayList;

public class InteractAlertMonographData
{
    private ArrayList<LibraryDocument> libraryDocumentList;
    private ArrayList<DrugToDrugDocument> drugToDrugDocumentList;
    private DrugToDrugSearchDefinition drugToDrugComparison;

    public InteractAlertMonographData(ArrayList<LibraryDocument> libraryDocumentList, ArrayList<DrugToDrugDocument> drugToDrugDocumentList, DrugToDrugSearchDefinition drugToDrugComparison)
    {
        this.libraryDocumentList = libraryDocumentList;
        this.drugToDrugDocumentList = drugToDrugDocumentList;
        this.drugToDrugComparison = drugToDrugComparison;
    }

    public ArrayList<LibraryDocument> getLibraryDocumentList()
    {
        return libraryDocumentList;
    }

    public ArrayList<DrugToDrugDocument> getDrugToDrugDocumentList()
    {
        return drugToDrugDocumentList;
    }

    public DrugToDrugSearchDefinition getDrugToDrugDefinition()
    {
        return this.drugToDrugComparison;
    }
}
