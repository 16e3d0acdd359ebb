/*
 * Abstract base for product databases that find item pairs, drug-allergy pairs and duplicate
 * therapies for a selection, adding that contract on top of UpdatableDatabase. It keeps no state
 * of its own: subclasses implement every query, and the section constants name the index sections
 * the queries read from.
 */
package com.torretro.android.core.dao;

import android.content.Context;
import android.database.Cursor;

import com.torretro.android.core.model.LexiApplication;
import com.torretro.android.core.model.analysis.AllergyItem;
import com.torretro.android.core.model.analysis.AnalysisItem;
import com.torretro.android.core.model.analysis.AnalysisPair;
import com.torretro.android.core.model.analysis.AnalysisSelection;
import com.torretro.android.core.model.analysis.DrugAllergyPair;
import com.torretro.android.core.model.analysis.DupTherapiesItem;

import java.util.Date;
import java.util.List;

public abstract class AnalysisDatabase extends UpdatableDatabase {

    // Section indexes.
    public static final int IVC_DRUG_SECTION = 0;
    /**
     * The IVC and INTERACT groups reuse section numbers, and both start at 0. A section value
     * therefore has meaning only together with the group it came from.
     */
    public static final int IVC_SITE_SECTION = 1;
    public static final int IVC_KING_SOLUTION_SECTION = 3;
    public static final int IVC_TRISSELS_SOLUTION_SECTION = 4;
    public static final int INTERACT_DRUG_SECTION = 0;
    public static final int INTERACT_ALLERGY_DRUG_SECTION = 5;

    /**
     * The constructor is protected, so instances come only from subclasses, and every argument
     * goes unchanged to UpdatableDatabase.
     */
    protected AnalysisDatabase(LexiApplication application, Context context, int product_id, String product_code,
                               String productPath, String title, Date expiration) {
        super(application, context, product_id, product_code, productPath, title, expiration);
    }

    public abstract List<AnalysisPair> getPairsForSelection(AnalysisSelection selection);

    public abstract List<AnalysisPair> getPairsForItemArray(List<AnalysisItem> items);

    public abstract List<AnalysisPair> getPairsForItem(AnalysisItem item);

    public abstract List<DrugAllergyPair> getPairsForAllergyItemArray(
            List<AnalysisItem> items, List<AllergyItem> allergyItems);

    public abstract List<DrugAllergyPair> getPairsForDrugAllergySelection(AnalysisSelection selection);

    public abstract List<DupTherapiesItem> getDuplicateTherapiesForSelection(AnalysisSelection selection);

    public abstract AnalysisItem getIndexItem(Cursor cursor);

    public abstract String getContentForPair(AnalysisPair pair);

    public abstract String getAllergyContentPair(DrugAllergyPair pair);

    public abstract AnalysisItem getItemForGlobalID(int globalId);

    public abstract Cursor getItemCursorForSection(String prefix, int section);

    public abstract Cursor getItemCursorForSection(String prefix, int section, Boolean ivc);

    public abstract AnalysisSelection getSelection();
}
