/*
 * Holds a drug-identification search by description: the available forms, shapes and colors, plus
 * the chosen form, shape, colors and two imprint texts. The form, shape and imprint setters mark
 * results stale through mInvalidResults. When parceled, only the selected colors and chosen values
 * travel, so a restored object has no shape list, reports isInitialized false, and must be
 * refilled with initWithSelection, which reselects matching colors by id.
 */
package com.torretro.android.core.model.drugid;

import android.os.Parcel;
import android.os.Parcelable;

import com.torretro.android.core.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class DrugIdDescriptionSelection extends DrugIdSelection implements Parcelable {
	
	public static final Parcelable.Creator<DrugIdDescriptionSelection> CREATOR
			= new Parcelable.Creator<DrugIdDescriptionSelection>() {
		@Override
		public DrugIdDescriptionSelection createFromParcel(Parcel source) {
			return new DrugIdDescriptionSelection(source);
		}

		@Override
		public DrugIdDescriptionSelection[] newArray(int size) {
			return new DrugIdDescriptionSelection[size];
		}
	};
	private List<Form> mForms;
	private List<Shape> mShapes;
	private List<Color> mColors;
	private String mImprintSide1;
	private String mImprintSide2;
	private Form mSelectedForm;
	private Shape mSelectedShape;

	private DrugIdDescriptionSelection(List<Form> forms, List<Shape> shapes, List<Color> colors) {
		mColors = colors;
		mForms = forms;
		mShapes = shapes;
	}

	private DrugIdDescriptionSelection(Parcel in) {
		super(in);
		mColors = new ArrayList<Color>();
		in.readTypedList(mColors, Color.CREATOR);
		mImprintSide1 = in.readString();
		mImprintSide2 = in.readString();
		mSelectedShape = in.readParcelable(Shape.class.getClassLoader()); // readParcelable requires a classloader
		mSelectedForm = in.readParcelable(Form.class.getClassLoader()); // readParcelable requires a classloader
	}

	public static DrugIdDescriptionSelection createNewDrugIdDescriptionSelection(List<Form> forms,
			List<Shape> shapes, List<Color> colors) {
		// All three lists are required; the list constructor is private and called only here, so a
		// new selection always starts initialized.
		if (forms == null || shapes == null || colors == null) {
			Log.e("Lexicomp", "trying to create a selection object with null arguments");
			throw new IllegalArgumentException("trying to create a selection object with null arguments");
		}
		return new DrugIdDescriptionSelection(forms, shapes, colors);
	}

	public boolean isInitialized() {
		// Shapes are not written to the Parcel, so this is false after unparceling until
		// initWithSelection runs.
		return mShapes != null;
	}

	/**
	 * Takes forms and shapes from the other selection. Colors are replaced only when this object
	 * already has a list; every incoming color whose id appears in that list is marked selected,
	 * so the list should hold just the selected colors, as it does after unparceling. The incoming
	 * Color objects are changed and reused, and results are not marked stale.
	 */
	public void initWithSelection(DrugIdDescriptionSelection description) {
		mForms = description.getForms();
		mShapes = description.getShapes();
		// load colors, keeping the previously selected colors selected
		if (mColors != null) {
			List<Color> newColors = new ArrayList<Color>();
			for (Color c : description.getColors()) {
				// init selected colors
				if (mColors.contains(c)) {
					c.setSelected(true);
				}
				newColors.add(c);
			}
			mColors = newColors;
		}
	}

	public List<Color> getColors() {
		return mColors;
	}

	public List<Shape> getShapes() {
		return mShapes;
	}

	public List<Form> getForms() {
		return mForms;
	}

	public Form getSelectedForm() {
		return mSelectedForm;
	}

	public void setSelectedForm(Form form) {
		// Marks results stale when the new form is non-null and differs, and also whenever a form
		// was already set, even if the same one is passed again; null over null is the only call
		// that changes nothing.
		if ((form != null && !form.equals(mSelectedForm)) || mSelectedForm != null) {
			mSelectedForm = form;
			mInvalidResults = true;
		}
	}

	public Shape getSelectedShape() {
		return mSelectedShape;
	}

	public void setSelectedShape(Shape shape) {
		// Same staleness rule as setSelectedForm.
		if ((shape != null && !shape.equals(mSelectedShape)) || mSelectedShape != null) {
			mSelectedShape = shape;
			mInvalidResults = true;
		}
	}

	public String getImprintSide1() {
		return mImprintSide1;
	}

	public void setImprintSide1(String imprintSide1) {
		// Same staleness rule as setSelectedForm.
		if ((imprintSide1 != null && !imprintSide1.equals(mImprintSide1)) || mImprintSide1 != null) {
			mImprintSide1 = imprintSide1;
			mInvalidResults = true;
		}
	}

	public String getImprintSide2() {
		return mImprintSide2;
	}

	public void setImprintSide2(String imprintSide2) {
		// Same staleness rule as setSelectedForm.
		if ((imprintSide2 != null && !imprintSide2.equals(mImprintSide2)) || mImprintSide2 != null) {
			mImprintSide2 = imprintSide2;
			mInvalidResults = true;
		}
	}

	@Override
	public void clearSelection() {
		super.clearSelection();
		// Imprints are nulled directly, so clearing them does not by itself mark results stale;
		// the shape and form setters below do when a value was set.
		mImprintSide1 = null;
		mImprintSide2 = null;
		setSelectedShape(null);
		setSelectedForm(null);
		// mColors must be non-null here.
		for (Color color : mColors) {
			color.setSelected(false);
		}
	}

	@Override
	public boolean doesMeetMinimumSearchRequirement() {
		// Met when the last result count is 600 or fewer; mResultCount must be set or intValue
		// throws NullPointerException.
		return mResultCount.intValue() <= 600;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// Forms, shapes and unselected colors are left out and must be reloaded through
		// initWithSelection after unparceling.
		List<Color> selectedColors = new ArrayList<Color>();
		for (Color c : mColors) {
			if (c.isSelected()) {
				selectedColors.add(c);
			}
		}
		dest.writeTypedList(selectedColors); // only write selected colors
		dest.writeString(mImprintSide1);
		dest.writeString(mImprintSide2);
		// Order must match the Parcel constructor: selected colors, imprint 1, imprint 2, shape,
		// form.
		dest.writeParcelable(mSelectedShape, flags);
		dest.writeParcelable(mSelectedForm, flags);
	}

	public boolean isSomethingSelected() {
		//  all criteria is optional, so the user has to chose an imprint, form, shape,
		// or color. if they have entered none of those, nothing is selected
		if (mImprintSide1 != null && mImprintSide1.length() > 0) {
			return true;
		} else if (mImprintSide2 != null && mImprintSide2.length() > 0) {
			return true;
		} else {
			if (mSelectedForm != null) {
				return true;
			}
			if (mSelectedShape != null) {
				return true;
			}
			for (Color color : mColors) {
				if (color.isSelected()) {
					return  true;
				}
			}
		}
		return false;
	}

}
