/*
 * Groups one or more DrugIdDocument entries under a shared color, dosage form, shape and imprint
 * sides, and presents them as a single result. The constructor normalizes the color list. Generic
 * name, brand, imprint, labeler and strength start null and are filled on first read by scanning
 * the attached documents through getValue, which turns disagreeing values into a localized
 * "multiple values" text. Documents must be attached through addDrugIdDocument or
 * setDrugIdDocuments before any of those getters or getImagePaths runs, since they iterate
 * mDrugIdDocuments directly. The final content is built by the DrugIdDatabase held as the DAO.
 */
package com.torretro.android.core.model.drugid;

import com.torretro.android.core.R;
import com.torretro.android.core.dao.DrugIdDatabase;
import com.torretro.android.core.dao.UpdatableDatabase;
import com.torretro.android.core.model.Document;
import com.torretro.android.core.utils.Function;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DrugIdResult extends Document
{
    private String mBrandName;
    private String mColor;
    private String mDosageForm;
    /**
     * Match flag supplied by the caller; the shorter constructor fills it with ZERO.
     */
    private Integer mFullMatch;
    private String mGenericName;
    private String mImprint;
    /**
     * Union of the documents' image paths with duplicates removed, built on the first
     * getImagePaths call.
     */
    private List<String> mImagePaths;
    private String mImprintSide1;
    private String mImprintSide2;
    private String mLabeler;
    private String mShape;
    private String mStrength;
    private List<DrugIdDocument> mDrugIdDocuments;
    /**
     * Becomes true once any lazy getter has computed its value; getContent reads it to force at
     * least one scan.
     */
    private boolean mIsLoaded;


    private static final Integer ZERO = new Integer(0);

    /**
     * Same as the full constructor with fullMatch set to ZERO.
     */
    public DrugIdResult(UpdatableDatabase dao, Integer docId, String colors, String dosageForm,
                        String shape, String imprintSide1, String imprintSide2)
    {
        this(dao, docId, colors, dosageForm, shape, imprintSide1, imprintSide2, ZERO);
    }

    public DrugIdResult(UpdatableDatabase dao, Integer docId, String colors, String dosageForm,
                        String shape, String imprintSide1, String imprintSide2,
                        Integer fullMatch)
    {
        super(docId, dao);

        // Sort the comma-separated colors case-insensitively and join them with ", "
        List<String> colorList = Arrays.asList(colors.split(","));
        // Arrays.asList returns a fixed-size list backed by the split array, so sorting it in
        // place is allowed; colors must not be null or split throws.
        Collections.sort(colorList, new Comparator<String>()
        {
            @Override
            public int compare(String o1, String o2)
            {
                return o1.compareToIgnoreCase(o2);
            }
        });
        colors = "";
        // Pieces are not trimmed, so "white,Blue" becomes "Blue, white", but "red, blue" keeps the
        // leading space of " blue", which then sorts before "red".
        for (int i = 0; i < colorList.size(); i++)
        {
            colors += colorList.get(i);
            if (i < colorList.size() - 1)
            {
                colors += ", ";
            }
        }
        mColor = colors;

        mShape = shape;
        mDosageForm = dosageForm;
        mImprintSide1 = imprintSide1;
        mImprintSide2 = imprintSide2;
        mSupportsJumpList = false;
        mFullMatch = fullMatch;

        // Null marks a value not yet computed; once computed, a missing value is stored as "" so
        // the scan is not repeated.
        mGenericName = null;
        mBrandName = null;
        mImprint = null;
        mLabeler = null;
        mStrength = null;
        mImagePaths = null;
        mIsLoaded = false;
    }

    public Integer getFullMatch()
    {
        return mFullMatch;
    }

    public void setFullMatch(Integer fullMatch)
    {
        this.mFullMatch = fullMatch;
    }

    public String getDosageForm()
    {
        return mDosageForm;
    }

    public String getColor()
    {
        return mColor;
    }

    public String getShape()
    {
        return mShape;
    }

    public List<DrugIdDocument> getDrugIdDocuments()
    {
        return mDrugIdDocuments;
    }

    public void setDrugIdDocuments(List<DrugIdDocument> drugIdDocuments)
    {
        mDrugIdDocuments = drugIdDocuments;
    }

    /**
     * Creates the list on the first add, so results built field by field need no
     * setDrugIdDocuments call.
     */
    public void addDrugIdDocument(DrugIdDocument document)
    {
        if (mDrugIdDocuments == null)
        {
            mDrugIdDocuments = new ArrayList<DrugIdDocument>();
        }
        mDrugIdDocuments.add(document);
    }

    public boolean isLoaded()
    {
        return mIsLoaded;
    }

    /**
     * Computes the value once through getValue and caches it, storing "" when no document has a
     * value.
     */
    public String getGenericName()
    {
        if (mGenericName == null)
        {
            String tempValue = getValue(new Function<String, DrugIdDocument>()
            {
                @Override
                public String apply(DrugIdDocument doc)
                {
                    return doc.getGenericName();
                }
            });
            mGenericName = (tempValue == null ? "" : tempValue);
            mIsLoaded = true;
        }
        return mGenericName;
    }

    /**
     * Same caching pattern as getGenericName, applied to brand names.
     */
    public String getBrandName()
    {
        if (mBrandName == null)
        {
            String tempValue = getValue(new Function<String, DrugIdDocument>()
            {
                @Override
                public String apply(DrugIdDocument doc)
                {
                    return doc.getBrandName();
                }
            });
            mBrandName = (tempValue == null ? "" : tempValue);
            mIsLoaded = true;
        }
        return mBrandName;
    }

    /**
     * Same caching pattern, applied to imprint text.
     */
    public String getImprint()
    {
        if (mImprint == null)
        {
            String tempValue = getValue(new Function<String, DrugIdDocument>()
            {
                @Override
                public String apply(DrugIdDocument doc)
                {
                    return doc.getImprint();
                }
            });
            mImprint = (tempValue == null ? "" : tempValue);
            mIsLoaded = true;
        }
        return mImprint;
    }

    /**
     * Same caching pattern, applied to labelers.
     */
    public String getLabeler()
    {
        if (mLabeler == null)
        {
            String tempValue = getValue(new Function<String, DrugIdDocument>()
            {
                @Override
                public String apply(DrugIdDocument doc)
                {
                    return doc.getLabeler();
                }
            });

            mLabeler = (tempValue == null ? "" : tempValue);

            mIsLoaded = true;
        }
        return mLabeler;
    }

    /**
     * Same caching pattern, applied to strengths.
     */
    public String getStrength()
    {
        if (mStrength == null)
        {
            String tempValue = getValue(new Function<String, DrugIdDocument>()
            {
                @Override
                public String apply(DrugIdDocument doc)
                {
                    return doc.getStrength();
                }
            });
            mStrength = (tempValue == null ? "" : tempValue);
            mIsLoaded = true;
        }
        return mStrength;
    }

    /**
     * Keeps the order of first appearance; for example documents with [a, b] and [b, c] give [a,
     * b, c]. The contains check is linear, so the cost grows with the square of the path count.
     */
    public List<String> getImagePaths()
    {
        if (mImagePaths == null)
        {
            List<String> tempList = new ArrayList<String>();
            for (DrugIdDocument doc : mDrugIdDocuments)
            {
                List<String> docImagePaths = doc.getImagePaths();
                for (String imagePath : docImagePaths)
                {
                    if (!tempList.contains(imagePath))
                    {
                        tempList.add(imagePath);
                    }
                }
            }

            mImagePaths = tempList;
            mIsLoaded = true;
        }
        return mImagePaths;
    }

    @Override
    public String getContent()
    {
        // Runs one getValue scan so the result counts as loaded before the database builds its
        // content.
        if (!mIsLoaded)
        {
            getGenericName();
        }

        // The DAO must be a DrugIdDatabase, or the cast throws ClassCastException.
        return ((DrugIdDatabase) mDAO).contentForResults(this);
    }

    @Override
    public String getName()
    {
        // Can be "" or the multiple-values text when the documents have no generic name or
        // disagree on it.
        return getGenericName();
    }

    /**
     * Returns the common value of all documents, or the "multiple values" text
     * when the non-null values differ.
     */
    private String getValue(Function<String, DrugIdDocument> function)
    {
        String currentValue = null;
        for (DrugIdDocument document : mDrugIdDocuments)
        {
            String value = function.apply(document);
            // A null current value means no non-null value has been seen yet, so leading nulls are
            // skipped; when every value is null the method returns null.
            if (currentValue == null)
            {
                currentValue = value;
            }
            else
            {
                // Nulls never break agreement, so [null, "X", "X"] yields "X" while ["X", "Y"]
                // yields the multiple-values text. Later values differ from that text, so it stays
                // in place.
                if (!currentValue.equals(value) && (value != null))
                {
                    currentValue = mDAO.getContext().getString(R.string.drug_id_multiple_values);
                }
            }
        }

        return currentValue;

    }
}
