/*
 * Shows a progress dialog with no title, a transparent window background and a spinner tinted with
 * the app's primary colour. The constructor builds the view and turns off cancelling. Each call to
 * onStart then sets the window up from the modal flag. A modal dialog fills the screen, dims what
 * lies behind it and takes touches. A non-modal one wraps its content and lets touches pass
 * through to the windows behind.
 */
package com.torretro.android.core.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.torretro.android.core.R;

public class ATProgressDialog extends Dialog {

    /**
     * Set once in the constructor and read in onStart each time the dialog is shown, so a change
     * made after construction takes effect at the next show.
     */
    protected boolean m_modal;

    /**
     * Used only by the modal branch of onStart. It sets the dim amount, where 0 leaves the content
     * behind undimmed and 1 blacks it out.
     */
    protected static final float DIM_AMOUNT = 0.4f;

    public ATProgressDialog(Context context, boolean modal) {
        super(context);
        m_modal = modal;
        // Android requires window features to be requested before content is added, so this call
        // must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_progress_dialog);

        // Change color of progress bar
        ProgressBar progress = (ProgressBar)findViewById(R.id.progress);
        // MULTIPLY blends colorPrimary into the indeterminate spinner drawable rather than
        // replacing its pixels.
        progress.getIndeterminateDrawable().setColorFilter(getContext().getResources().getColor(R.color.colorPrimary),
                android.graphics.PorterDuff.Mode.MULTIPLY);

        // Make dialog window background transparent
        getWindow().setBackgroundDrawable(new ColorDrawable(0));

        // Together with the next line, neither the back key nor a tap outside the dialog dismisses
        // it, so the caller must dismiss it in code.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onStart() {
        super.onStart();

        Window window = getWindow();
        // Modal mode spans the whole screen and clears NOT_TOUCHABLE and NOT_TOUCH_MODAL, so the
        // dialog window takes every touch and blocks the UI behind it.
        if (m_modal) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.dimAmount = DIM_AMOUNT;
            window.setAttributes(lp);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        }
        else {
            // Non-modal mode sizes the window to the spinner and adds NOT_TOUCHABLE, so touches
            // reach the screen underneath while progress is shown.
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }

    }

}
