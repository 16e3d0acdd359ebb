package com.torretro.android.core.fragment.drugid;

import android.content.Context;

import com.torretro.android.core.R;
import com.torretro.android.core.model.drugid.Form;
import com.torretro.android.core.ui.AutoResizeButton;

/**
 * Represents a Form button in the Form screen of the Drug ID feature. This button
 * automatically sets the icon of the button to represent the form. Also, this
 * button automatically sets the selected state based on whether it should be
 * selected or not.  
 * 
 * @see Form
 */
public class DrugIdFormButton extends AutoResizeButton {

    /**
     * May be null. The is* checks read its name directly, so they must only be called when a form
     * is set.
     */
    private Form mForm;

    /**
     * Constructor. Sets up everything needed to represent the given Form.
     * 
     * @param context   The context in which this button is in.
     * @param form      The Form that this button represents. Can be null.
     */
    public DrugIdFormButton(Context context, Form form) {
        super(context);
        mForm = form;
        if (null != form) {
            // The checks run top to bottom and the first match picks the icon, so reordering them
            // changes the result for any name matched by more than one test. A name that matches
            // none gets the generic "other" icon.
            if (isCream()) {
                // The drawable goes in the top slot (second argument), so the icon sits above the
                // button text.
                setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.drugid_cream, 0, 0);
            } else if (form.getName().equals("Lotion")) {

                setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.drugid_lotion, 0, 0);
            } else if (isSolution()) {
                setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.drugid_solution, 0, 0);
            } else if (form.getName().equals("Suppository")) {

                setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.drugid_suppository, 0, 0);
            } else if (isTablet()) {
                setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.drugid_tablet, 0, 0);
            } else if (isCapsule()) {
                setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.drugid_capsule, 0, 0);
            } else if (form.getName().equals("Granules")) {
                setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.drugid_granules, 0, 0);
            } else if (form.getName().equals("Gum")) {

                setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.drugid_gum, 0, 0);
            } else if (isInhaltion()) {
                setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.drugid_inhaler, 0, 0);
            } else if ((form.getName().equals("Injection"))) {
                setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.drugid_injection, 0, 0);
            } else if (isLozenge()) {
                setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.drugid_lozenge, 0, 0);
            } else {
                setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.drugid_form_other, 0, 0);
            }

        } else {
            // Fallback label when there is no form to represent
            setText("Unknown");
        }

        // The background is set for both null and non-null forms. updateFormState later changes
        // its alpha to show availability.
        setBackground(getResources().getDrawable(R.drawable.drugid_form_button_selector));
    }

    /**
     * Determines whether or not the button represents the Lozenge type. 
     * 
     * @return      True if the button represents the Lozenge type, otherwise, false.
     * 
     * @see Form
     */
    public boolean isLozenge() {
        // Throws NullPointerException if the button was built with a null form.
        String formName = mForm.getName();
        return formName.equals("Lozenge") || formName.equals("Lollipop");
    }

    /**
     * Determines whether or not the button represents the Inhalation type. 
     * 
     * @return      True if the button represents the Inhalation type, otherwise, false.
     * 
     * @see Form
     */
    public boolean isInhaltion() {
        String formName = mForm.getName();
        // The prefix match also covers any name that begins with "Aerosol" and has extra words
        // after it.
        return formName.equals("Inhaler") || formName.startsWith("Aerosol") || formName.equals("Inhalation");
    }

    /**
     * Determines whether or not the button represents the Capsule type. 
     * 
     * @return      True if the button represents the Capsule type, otherwise, false.
     * 
     * @see Form
     */
    public boolean isCapsule() {
        return mForm.getName().startsWith("Capsule");
    }

    /**
     * Determines whether or not the button represents the Tablet type. 
     * 
     * @return      True if the button represents the Tablet type, otherwise, false.
     * 
     * @see Form
     */
    public boolean isTablet() {
        String formName = mForm.getName();
        // The prefix match also catches every name that begins with "Tablet".
        return formName.equals("Tablet") || formName.startsWith("Tablet") || formName.equals("Troche");
    }

    /**
     * Determines whether or not the button represents the Solution type. 
     * 
     * @return      True if the button represents the Solution type, otherwise, false.
     * 
     * @see Form
     */
    public boolean isSolution() {
        String formName = mForm.getName();
        return formName.equals("Solution") || formName.equals("Suspension") || formName.equals("Elixir")
                || formName.equals("Spirit") || formName.startsWith("Liquid") || formName.equals("Syrup")
                || formName.equals("Tincture") || formName.equals("Oil") || formName.startsWith("Suspension");
    }

    /**
     * Determines whether or not the button represents the Cream type. 
     * 
     * @return      True if the button represents the Cream type, otherwise, false.
     * 
     * @see Form
     */
    public boolean isCream() {
        String formName = mForm.getName();
        // Any name beginning with "Gel" is treated as a cream.
        return formName.equals("Cream") || formName.equals("Emulsion") || formName.equals("Gel")
                || formName.equals("Ointment") || formName.startsWith("Gel");
    }

    /**
     * Getter for the {@link Form} object associated with this button.
     * 
     * @return  The form object associated with this button.
     * 
     * @see Form
     */
    public Form getForm() {
        return mForm;
    }

    /**
     * Updates the form button state based on whether it should be selected or not.
     * 
     * @param isSelected    Whether or not the form should be selected or not.
     */
    public void updateFormState(boolean isSelected) {
        // A button without a form keeps its look and selected state unchanged.
        if (null == mForm) {
            return;
        }

        // Unavailable forms get a faded background so the button looks grayed out.
        if (mForm.isAvailable()) {
            if (getBackground() != null) {
                // Restores full opacity in case an earlier call faded the background.
                getBackground().setAlpha(255); // opaque
            }
        } else {
            if (getBackground() != null) {
                // 90 out of 255 is about 35% opacity.
                getBackground().setAlpha(90);
            }
        }
        setSelected(isSelected);
    }

}
