/*
 * Actions a host gives to library monograph screens: show a document, add to drug ID, IV
 * compatibility or interactions, print the web view, and start a search.
 */
package com.torretro.android.core.fragment;

import com.torretro.android.core.model.LibraryDocument;
import com.torretro.android.core.model.drugid.DrugIdGlobalIDSelection;

public interface LibraryMonographCallback {
    /**
     * Shows a document.
     */
    public void showDocument(LibraryDocument libraryDocument);
    public void addToDrugIDClicked(DrugIdGlobalIDSelection drugIdGlobalIdSelection);
    public void addToIVCompatClicked();
    public void addToInteractClicked();
    public void createWebViewPrintJob();
    public boolean processStartSearchRequest();
}
