/*
 * Wraps a grid view so scrolling can be turned off. With scrolling disabled, each move event is
 * rewritten as a cancel before the superclass sees it, while other actions pass through unchanged.
 * The fillGap, findMotionRow and setSelectionInt overrides throw AbstractMethodError when called.
 */
package com.etsy.android.grid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class StaggeredGridViewWrapper extends e {
    /**
     * Starts true, so the view scrolls normally until setScrollable(false) is called.
     */
    private boolean scrollable = true;

    public StaggeredGridViewWrapper(Context context) {
        this(context, null);
    }

    public StaggeredGridViewWrapper(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StaggeredGridViewWrapper(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        final int action = ev.getActionMasked() & MotionEvent.ACTION_MASK;
        if (!scrollable && action == MotionEvent.ACTION_MOVE) {
            // The cancel is still dispatched so the superclass ends any gesture in progress, and
            // returning true reports the event as consumed.
            ev.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(ev);
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    protected void fillGap(boolean down) {
        throw new AbstractMethodError();
    }

    protected int findMotionRow(int y) {
        throw new AbstractMethodError();
    }

    protected void setSelectionInt(int position) {
        throw new AbstractMethodError();
    }
}
