/*
 * Serializable record for one imprint document keyed by docId. The first read of most descriptive
 * getters hands the document to the database's loadImprintDocumentDescription once, and a flag
 * then stops further loads. The image path is fetched and cached on its own through
 * imageForDocument. The database reference is transient, so a deserialized copy must get
 * setDatabase before any getter that loads. getStrength, getFileName and getDocId never trigger a
 * load.
 */
package com.torretro.android.core.model.drugid;

import com.torretro.android.core.dao.DrugIdDatabase;

import java.io.Serializable;

public class ImprintDocument implements Serializable
{
    /**
     * Transient, so it is not serialized and is null after deserialization.
     */
    private transient DrugIdDatabase mDatabase;
    private Integer mDocId;
    /**
     * Guards the single bulk load; enabledLoaded can set or clear it directly.
     */
    private boolean isLoaded;

    private String mColor;
    private String mBrandName;
    private String mDosageForm;
    private String mGenericName;
    private String mImprint;
    private String mImprint1;
    private String mImprint2;
    private String mLabeler;
    private String mShape;
    private String mStrength;
    private String mImagePath;
    private String mFileName;

    public ImprintDocument(DrugIdDatabase database, Integer docId)
    {
        mDatabase = database;
        mDocId = docId;
        isLoaded = false;
    }

    /**
     * The flag is set only after the database call returns, so if it throws the next getter tries
     * again; calling this directly always reloads.
     */
    public void loadDescription()
    {
        mDatabase.loadImprintDocumentDescription(this);
        isLoaded = true;
    }

    /**
     * The first read through this getter or any of its loading siblings loads every description
     * field at once.
     */
    public String getGenericName()
    {
        if (!isLoaded)
        {
            loadDescription();
        }
        return mGenericName;
    }
    public void setGenericName(String genericName)
    {
        this.mGenericName = genericName;
    }

    public String getBrandName()
    {
        if (!isLoaded)
        {
            loadDescription();
        }
        return mBrandName;
    }
    public void setBrandName(String brandName)
    {
        this.mBrandName = brandName;
    }

    public String getImprint()
    {
        if (!isLoaded)
        {
            loadDescription();
        }
        return mImprint;
    }

    public void setImprint(String imprint)
    {
        this.mImprint = imprint;
    }

    public String getImprint1()
    {
        if (!isLoaded)
        {
            loadDescription();
        }
        return mImprint1;
    }
    public void setImprint1(String imprint1)
    {
        this.mImprint1 = imprint1;
    }

    public String getImprint2()
    {
        if (!isLoaded)
        {
            loadDescription();
        }
        return mImprint2;
    }
    public void setImprint2(String imprint2)
    {
        this.mImprint2 = imprint2;
    }

    public String getDosageForm()
    {
        if (!isLoaded)
        {
            loadDescription();
        }
        return mDosageForm;
    }
    public void setDosageForm(String dosageForm)
    {
        this.mDosageForm = dosageForm;
    }

    public String getShape()
    {
        if (!isLoaded)
        {
            loadDescription();
        }
        return mShape;
    }
    public void setShape(String shape)
    {
        this.mShape = shape;
    }

    public String getColor()
    {
        if (!isLoaded)
        {
            loadDescription();
        }
        return mColor;
    }
    public void setColor(String color)
    {
        this.mColor = color;
    }

    public String getLabeler()
    {
        if (!isLoaded)
        {
            loadDescription();
        }
        return mLabeler;
    }
    public void setLabeler(String labeler)
    {
        this.mLabeler = labeler;
    }

    /**
     * Does not trigger a load, so it returns null until something sets the strength.
     */
    public String getStrength()
    {
        return mStrength;
    }
    public void setStrength(String strength)
    {
        this.mStrength = strength;
    }

    /**
     * Cached only when the database returns non-null, so a null result is asked for again on the
     * next call.
     */
    public String getImagePath()
    {
        if (mImagePath == null)
        {
            mImagePath = mDatabase.imageForDocument(this, false);
        }
        return mImagePath;
    }
    public void setImagePath(String imagePath)
    {
        this.mImagePath = imagePath;
    }

    public boolean isLoaded()
    {
        return isLoaded;
    }

    public String getFileName()
    {
        return mFileName;
    }
    public void setFileName(String fileName)
    {
        this.mFileName = fileName;
    }

    /**
     * True marks the fields as already filled without querying the database; false makes the next
     * loading getter fetch the description again.
     */
    public void enabledLoaded(boolean yes)
    {
        isLoaded = yes;
    }

    public Integer getDocId()
    {
        return mDocId;
    }
    public void setDocId(Integer docId)
    {
        this.mDocId = docId;
    }

    public DrugIdDatabase getDatabase()
    {
        return mDatabase;
    }
    public void setDatabase(DrugIdDatabase database)
    {
        this.mDatabase = database;
    }
}
