/*
 * Describes one drug-identification result made of one or more imprint documents, each giving
 * generic name, brand, imprint, color, form, shape, labeler, strength and image path. Each
 * description getter first loads data through the DAO, then collects the distinct non-null values
 * of one field across the imprint documents and joins them with commas. Loading counts as done
 * once mNDC11 is non-null.
 */
package com.torretro.android.core.model.drugid;

import com.torretro.android.core.dao.DrugIdDatabase;
import com.torretro.android.core.utils.Function;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DrugIdDocument implements Serializable {


	private static final long serialVersionUID = 1L;


	/**
	 * Transient, so a deserialized document has a null DAO; its getters then work only if mNDC11
	 * was set before serializing, otherwise loadDescription throws NullPointerException.
	 */
	private transient DrugIdDatabase mDAO;

    private Integer mDocId;

    private Integer mGlobalId;

	private String mNDC11;

	private List<ImprintDocument> mImprintDocuments;

	public DrugIdDocument (int docId, int globalId, DrugIdDatabase dao) {
		mDocId = docId;
		mGlobalId = globalId;
		mDAO = dao;
	}

	/**
	 * Joins values with ", ": ["A", "B", "C"] gives "A, B, C", a single value comes back
	 * unchanged, and an empty list gives null rather than an empty string.
	 */
	private static String makeCommaSeparatedString(List<String> values){
		String ret = null;
		if(values.size() != 0){
			ret = values.get(0);
			Iterator<String> iter = values.iterator();
			iter.next();
			while(iter.hasNext()){
				Object[] args = new Object[1];
				args[0] = iter.next();
				ret += String.format(", %s", args);
			}
		}
		return ret;
	}

    public Integer getGlobalId() {
        return mGlobalId;
    }

    public Integer getDocId() {
        return mDocId;
    }

    public void setNDC11(String NDC11) {
        this.mNDC11 = NDC11;
    }

	public void loadDescription() {
		// mNDC11 doubles as the loaded flag: if the DAO leaves it null, every getter call queries
		// the database again.
		if (mNDC11 == null) {
            mDAO.loadDocumentDescription(this);
		} // else already loaded
	}


	public String getGenericName() {
		loadDescription();
		// Every description getter follows this pattern; a field that is null in all imprint
		// documents yields null.
		return makeCommaSeparatedString(makeList(new Function<String, ImprintDocument>() {
			@Override
			public String apply(ImprintDocument doc) {
				return doc.getGenericName();
			}
		}));
	}

	public String getBrandName() {
		loadDescription();
		return makeCommaSeparatedString(makeList(new Function<String, ImprintDocument>() {
			@Override
			public String apply(ImprintDocument doc) {
				return doc.getBrandName();
			}
		}));
	}

	public String getImprint() {
		loadDescription();
		return makeCommaSeparatedString(makeList(new Function<String, ImprintDocument>() {
			@Override
			public String apply(ImprintDocument doc) {
				return doc.getImprint();
			}
		}));
	}

	public String getColor() {
		loadDescription();
		return makeCommaSeparatedString(makeList(new Function<String, ImprintDocument>() {
			@Override
			public String apply(ImprintDocument doc) {
				return doc.getColor();
			}
		}));
	}

	public String getDosageForm() {
		loadDescription();
		return makeCommaSeparatedString(makeList(new Function<String, ImprintDocument>() {
			@Override
			public String apply(ImprintDocument doc) {
				return doc.getDosageForm();
			}
		}));
	}

	public String getShape() {
		loadDescription();
		return makeCommaSeparatedString(makeList(new Function<String, ImprintDocument>() {
			@Override
			public String apply(ImprintDocument doc) {
				return doc.getShape();
			}
		}));
	}

	public String getLabeler() {
		loadDescription();
		return makeCommaSeparatedString(makeList(new Function<String, ImprintDocument>() {
			@Override
			public String apply(ImprintDocument doc) {
				return doc.getLabeler();
			}
		}));
	}

	public String getStrength() {
		loadDescription();
		return makeCommaSeparatedString(makeList(new Function<String, ImprintDocument>() {
			@Override
			public String apply(ImprintDocument doc) {
				return doc.getStrength();
			}
		}));
	}
	
	/**
	 * Unlike the description getters this does not call loadDescription, so it returns only paths
	 * from documents already added, and an empty list when there are none.
	 */
	public List<String> getImagePaths(){
		return makeList(new Function<String, ImprintDocument>() {
			@Override
			public String apply(ImprintDocument doc) {
				return doc.getImagePath();
			}
		});
	}

    public void addImprintDocument(ImprintDocument doc){
        if(mImprintDocuments == null){
            mImprintDocuments = new ArrayList<ImprintDocument>();
        }
        // Duplicates by equals are skipped, so adding the same document twice keeps one entry.
        if(!mImprintDocuments.contains(doc)){
            mImprintDocuments.add(doc);
        }
    }

    public List<ImprintDocument> getImprintDocuments(){
        // Null until the first document is added.
        return mImprintDocuments;
    }

	private List<String> makeList(Function<String, ImprintDocument> func){
		List<String> values = new ArrayList<String>();
		if(mImprintDocuments != null){
			for(ImprintDocument doc : mImprintDocuments){
				String value = func.apply(doc);
				// Keeps first-occurrence order and drops nulls and repeats: "A", null, "B", "A"
				// gives [A, B].
				if(value != null && !values.contains(value)){
					values.add(value);
				}
			}
		}
		return values;
	}

}
