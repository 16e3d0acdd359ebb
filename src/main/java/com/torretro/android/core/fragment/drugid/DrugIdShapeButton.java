package com.torretro.android.core.fragment.drugid;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.torretro.android.core.R;
import com.torretro.android.core.model.drugid.Shape;
import com.torretro.android.core.ui.AutoResizeButton;

/**
 * Represents a Shape button in the Shape screen of the Drug ID feature. This button
 * automatically sets the background of the button to represent the shape. Also, this
 * button automatically sets the selected state based on whether it should be
 * selected or not.  
 * 
 * @see Shape
 */
public class DrugIdShapeButton extends AutoResizeButton {

    private Shape mShape;
    
    /**
     * shape must not be null here because its name is read immediately, even though
     * updateShapeState tolerates a null shape.
     */
    public DrugIdShapeButton(Context context, Shape shape) {
        super(context);
        mShape = shape;

        Drawable shapeDrawable = null;
        
        // Names are matched ignoring case. For example, "ROUND" and "round" both pick the round
        // selector.
        if(mShape.getName().equalsIgnoreCase("Round")){
        	shapeDrawable = getResources().getDrawable(R.drawable.drugid_shape_round_selector);	
        } else if(mShape.getName().equalsIgnoreCase("diamond")){
        	shapeDrawable = getResources().getDrawable(R.drawable.drugid_shape_diamond_selector);
        } else if(mShape.getName().equalsIgnoreCase("3 sided")){
        	shapeDrawable = getResources().getDrawable(R.drawable.drugid_shape_3_sided_selector);
        } else if(mShape.getName().equalsIgnoreCase("5 sided")){
        	shapeDrawable = getResources().getDrawable(R.drawable.drugid_shape_5_sided_selector);
        } else if(mShape.getName().equalsIgnoreCase("6 sided")){
        	shapeDrawable = getResources().getDrawable(R.drawable.drugid_shape_6_sided_selector);
        } else if(mShape.getName().equalsIgnoreCase("8 sided")){
        	shapeDrawable = getResources().getDrawable(R.drawable.drugid_shape_8_sided_selector);
        } else if(mShape.getName().equalsIgnoreCase("square")){
        	shapeDrawable = getResources().getDrawable(R.drawable.drugid_shape_square_selector);
        } else if(mShape.getName().equalsIgnoreCase("rectangle")){
        	shapeDrawable = getResources().getDrawable(R.drawable.drugid_shape_rectangle_selector);
        } else if(mShape.getName().equalsIgnoreCase("other")){
        	shapeDrawable = getResources().getDrawable(R.drawable.drugid_shape_other_selector);
        } else if(mShape.getName().equalsIgnoreCase("oblong")){
        	shapeDrawable = getResources().getDrawable(R.drawable.drugid_shape_oblong_selector);
        }
        
        // Unmatched names keep the button's default background, and updateShapeState fades that
        // one instead.
        if(null != shapeDrawable){
	        setBackground(shapeDrawable);
        }
    }

    /**
     * Getter for the {@link Shape} object associated with this button.
     * 
     * @return  The shape object associated with this button.
     * 
     * @see Shape
     */
    public Shape getShape() {
        return mShape;
    }

    /**
     * Updates the shape button state based on whether it should be selected or not.
     * 
     * @param isSelected    Whether or not the shape should be selected or not.
     */
    public void updateShapeState(boolean isSelected) {
        if (null == mShape) {
            return;
        }
        if (mShape.isAvailable()) {
            if (getBackground() != null) {
                getBackground().setAlpha(255); // opaque
            }
        } else {
            if (getBackground() != null) {
                // 90 out of 255 is about 35% opacity, which grays out unavailable shapes.
                getBackground().setAlpha(90);
            }
        }

        setSelected(isSelected);
    }

    
}
