/*
 * Keeps a ListView from being dragged while scrolling is turned off with enableScrolling(false).
 * While off, each move event is changed into a cancel before the list sees it, and other event
 * types pass through unchanged. Scrolling starts enabled.
 */
package com.torretro.android.core.fragment.drugid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import androidx.core.view.MotionEventCompat;

/**
 * A ListView whose scrolling can be turned off; while disabled, move events are
 * turned into cancel events.
 *
 */
public class GingerbreadListViewWrapper extends ListView {

    private boolean mScrolling = true;

    public GingerbreadListViewWrapper(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public GingerbreadListViewWrapper(Context context) {
        this(context, null);
    }

    public GingerbreadListViewWrapper(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        final int action = MotionEventCompat.getActionMasked(ev) & MotionEvent.ACTION_MASK;

        if (!mScrolling && action == MotionEvent.ACTION_MOVE) {
            // The caller's event object is changed in place, so anything that handles this same
            // event afterwards sees ACTION_CANCEL; returning true reports the event as consumed.
            ev.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(ev);
            return true;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    public void enableScrolling(boolean enable) {
        mScrolling = enable;
    }

}
