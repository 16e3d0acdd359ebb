package com.torretro.android.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class EditTextKeyboardEvent extends EditText {

    public EditTextKeyboardEvent(Context context) {
        super(context);
    }

    public EditTextKeyboardEvent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextKeyboardEvent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Bypass the system level 'back' key press and call the event dispatch to the parent
     * view level instead.
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // The back key goes to this view's own key handling before the input method sees it.
            dispatchKeyEvent(event);
            // Returning false leaves the event unconsumed, so the input method still gets it and
            // can close the keyboard.
            return false;
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
