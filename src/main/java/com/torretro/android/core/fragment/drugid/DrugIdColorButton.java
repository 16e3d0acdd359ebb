/*
 * Shows a drug-ID color as a button with an oval background. The background is a flat color, or a
 * rainbow gradient for multi-color entries, with a gray outline. A checkmark bitmap is drawn in
 * the upper right when the color is selected. The constructor loads the checkmark, builds the
 * drawable from the same Color object the button keeps, and picks white or black text from the
 * color's channel values. Availability read from that Color decides whether updateColorState fades
 * or restores the background and text.
 */
package com.torretro.android.core.fragment.drugid;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.Shape;

import com.torretro.android.core.R;
import com.torretro.android.core.model.drugid.Color;
import com.torretro.android.core.ui.AutoResizeButton;

public class DrugIdColorButton extends AutoResizeButton {

	/**
	 * Can be used to set the color to a DrugID Color Button, using a gradient 
	 */
	@SuppressWarnings("unused")
	private static class DrugIdColorButtonDrawable extends ShapeDrawable {
		private static int ORANGE = 0xffffa600;
		private static int PURPLE = 0xffa121f0;
		private static int YELLOW = 0xffffff00;
		private static int strokeWidth = 2;
		
		private Bitmap bitmapSelected;
		private Color colorInUse;
		private Paint mBasicWhite = new Paint();
		private Paint mFillPaint = getPaint();
		private Paint mStrokePaint;
		
		
		public DrugIdColorButtonDrawable(Bitmap bmp, Color color, int height) {
			super(new OvalShape());
			bitmapSelected = bmp;
			colorInUse = color;
			mBasicWhite.setColor(android.graphics.Color.WHITE);
			
			if (colorInUse.isMultiColor()) {
				// The gradient runs diagonally from (0,0) to (height,height). With null positions
				// the eight colors are spaced evenly, so the doubled red and purple widen the end
				// bands. CLAMP repeats the end colors past the gradient's reach.
				Shader shader = new LinearGradient(0, 0, height, height,
		                new int[] { android.graphics.Color.RED, android.graphics.Color.RED, ORANGE, YELLOW, 
		                android.graphics.Color.GREEN, android.graphics.Color.BLUE, PURPLE, PURPLE }, 
		                null, Shader.TileMode.CLAMP);
		        mFillPaint.setShader(shader);
		        
			}
			else {
		        mFillPaint.setColor(colorInUse.getColorValue());
			}			


			// generate the border paint
			mStrokePaint = new Paint(mFillPaint);
			// The copy of the fill paint has its shader cleared so the outline is plain gray, not
			// the gradient.
			mStrokePaint.setShader(null);
			mStrokePaint.setStyle(Paint.Style.STROKE);		
			mStrokePaint.setStrokeWidth(strokeWidth);
			mStrokePaint.setColor(android.graphics.Color.GRAY);
			mStrokePaint.setAntiAlias(true);
		}
		
		@Override
		protected void onDraw(Shape shape, Canvas canvas, Paint paint) {
			
			// Maps the clip rectangle onto one inset by half the stroke width, so the outline is
			// not cut off at the edges. For a 100x100 clip with a 2 px stroke, the oval is drawn
			// in 1..99.
			Matrix matrix = new Matrix();
			matrix.setRectToRect(
					new RectF(0, 0, canvas.getClipBounds().right, canvas.getClipBounds().bottom), 
					new RectF(strokeWidth / 2, strokeWidth / 2, 
							  canvas.getClipBounds().right - strokeWidth / 2, 
							  canvas.getClipBounds().bottom - strokeWidth / 2), 
					Matrix.ScaleToFit.FILL);
			
			canvas.concat(matrix);
			shape.draw(canvas, mStrokePaint);
			// The paint passed in is the drawable's own paint, which is mFillPaint. It is drawn
			// after the stroke, so the fill covers the inner half of the outline.
			shape.draw(canvas, paint);
	
			if(colorInUse.isSelected()) {
				// This offset is applied under the inset matrix, so it is in scaled coordinates.
				canvas.translate(canvas.getWidth() - bitmapSelected.getWidth(), 0);
				canvas.drawBitmap(bitmapSelected, 0, 0, mBasicWhite);
			}
		}
	}
	
	private Bitmap imageCheckmark = null;	
	private Color mColor;

	public DrugIdColorButton(Context context, Color color, int height) {
		super(context);		
		
		mColor = color;
	
		imageCheckmark = getBitmapImage();

		setBackground(new DrugIdColorButtonDrawable(imageCheckmark, mColor, height));	
			
		// Changes the color of the text inside the button.
		int value = mColor.getColorValue(); //0xRRGGBB
		// Sums the red, green and blue channels, giving 0..765. For 0x3366CC the sum is 51+102+204
		// = 357 and green is 0x66, below 0x99, so a single color gets white text.
		float total = ((value & 0xff0000) >> 16) 
				+ ((value & 0x00ff00) >> 8) + ((value & 0x0000ff));

		// Dark, single colors get white text; everything else gets black text.
		if (total <= 510 && ((value & 0x00ff00) >> 8) < 0x99 && !color.isMultiColor()) {
			// dark color 
			this.setTextColor(android.graphics.Color.WHITE);
		} else {
			// Default is black 
			this.setTextColor(android.graphics.Color.BLACK);
		}
	}

	public Color getColor() {
		return mColor;
	}

	public boolean isColorAvailable() {
		return mColor.isAvailable();
	}

	public boolean isSelectedColor() {
		return mColor.isSelected();
	}

	/**
	 * The drawable reads isSelected from this same Color object at draw time, so the checkmark
	 * changes on the next redraw.
	 */
	public void setSelectedColor(boolean selected) {
		mColor.setSelected(selected);
	}

	public void updateColorState() {
		if (mColor.isAvailable()) {
			if (getBackground() != null) {
				getBackground().setAlpha(255); 		
				setTextColor(getTextColors().withAlpha(255));
			}
		} else {
			if (getBackground() != null) {
				// An alpha of 90 out of 255 dims unavailable colors. The available branch resets
				// the alpha to 255, undoing this.
				getBackground().setAlpha(90);
				setTextColor(getTextColors().withAlpha(90));
			}
		}		
	}
	
	private Bitmap getBitmapImage() {
		Resources r = getContext().getResources();	
		return BitmapFactory.decodeResource(r, R.drawable.drugid_checkmark);
	}

}
