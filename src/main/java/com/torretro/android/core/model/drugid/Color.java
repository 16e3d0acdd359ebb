/*
 * Selectable color for drug identification that can travel in a Parcel together with its selection
 * flag. It packs four float channels into one ARGB int at construction, identifies itself by color
 * id alone, and treats a packed value of 0 as multi-color.
 */
package com.torretro.android.core.model.drugid;

import android.os.Parcel;
import android.os.Parcelable;

public class Color extends DrugIdBaseObject implements Parcelable {
	
	public static final Creator<Color> CREATOR = new Creator<Color>() {
		@Override
		public Color createFromParcel(Parcel source) {
			return new Color(source);
		}

		@Override
		public Color[] newArray(int size) {
			return new Color[size];
		}
	};
	private static int ALPHA_INDEX = 0;
	private static int RED_INDEX = 1;
	private static int GREEN_INDEX = 2;
	private static int BLUE_INDEX = 3;
	private boolean mSelected = false;
	private int mColorId;
	private int mColorValue;

	public Color(int id, float[] colors, String colorName) {
        super(colorName, true);
		mColorId = id;
		mColorValue = makeColorValue(colors);
	}

	protected Color(Parcel in) {
		super(in);
		mSelected = in.readByte() != 0;
		mColorId = in.readInt();
		mColorValue = in.readInt();
	}

	/**
	 * Expects at least four values in 0..1 ordered alpha, red, green, blue; each is scaled to
	 * 0..255 and shifted into its byte. Example: {1, 0, 0.5, 0} gives alpha 255, red 0, green 128,
	 * blue 0, packed as 0xFF008000.
	 */
	private static int makeColorValue(float[] colors) {
		int alpha = Math.round(colors[ALPHA_INDEX] * 255f);
		int red = Math.round(colors[RED_INDEX] * 255f);
		int green = Math.round(colors[GREEN_INDEX] * 255f);
		int blue = Math.round(colors[BLUE_INDEX] * 255f);
		// Fully transparent white is stored with alpha 5, as 0x05FFFFFF, so it never packs to
		// 0x00FFFFFF.
		if (red == 255 && green == 255 && blue == 255 && alpha == 0) {
			alpha = 5;
		}
		return (alpha << 24) | (red << 16) | (green << 8) | blue;
	}

	public boolean isSelected() {
		return mSelected;
	}

	public void setSelected(boolean selected) {
		mSelected = selected;
	}

	public int getColorId() {
		return mColorId;
	}

	@Override
	public int getItemId() {
		return getColorId();
	}

	public int getColorValue() {
		return mColorValue;
	}

	public boolean isMultiColor() {
		// True only when all four channels rounded to 0, e.g. {0, 0, 0, 0}.
		return mColorValue == 0;
	}

	@Override
	public boolean equals(Object obj) {
		boolean equals = obj != null && obj instanceof Color;
		if (equals) {
			Color otherColor = (Color) obj;
			// Only the id counts; selection flag and packed value are ignored, which lets
			// contains() in DrugIdDescriptionSelection match colors from a freshly loaded list.
			equals = mColorId == otherColor.mColorId;
		}
		return equals;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Field order must match the Parcel constructor: superclass data, selected flag byte, id,
		// packed value.
		super.writeToParcel(dest, flags);
		dest.writeByte((byte) (mSelected ? 1 : 0));
		dest.writeInt(mColorId);
		dest.writeInt(mColorValue);
	}
}
