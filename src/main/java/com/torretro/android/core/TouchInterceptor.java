package com.torretro.android.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * ListView whose rows can be dragged to a new position while a DropListener is set. A drag starts
 * when a row is touched on its visible drag icon (id dragIcon), or, for rows without one, on the
 * row's right edge. The row follows the finger as a floating copy, the list scrolls when the
 * finger nears its top or bottom, and on release the listener is told the old and new positions.
 * Without a DropListener the list behaves as a plain ListView.
 */
public class TouchInterceptor extends ListView {

    /**
     * Receives the result of a drag: the row at position from was dropped at position to.
     */
    public interface DropListener {
        void drop(int from, int to);
    }

    /** Width of the grab area at the right edge of rows without a drag icon, in dp. */
    private static final int GRAB_AREA_DP = 48;
    /** Rows scrolled per step when the finger is in the top or bottom scroll zone. */
    private static final int SCROLL_STEP_DP = 8;

    private DropListener mDropListener;

    private Bitmap mDragBitmap;
    private final Paint mDragPaint = new Paint();
    private int mDragPosition = INVALID_POSITION;
    private int mDragPointOffset;
    private int mDragY;

    public TouchInterceptor(Context context) {
        super(context);
        mDragPaint.setAlpha(192);
    }

    public TouchInterceptor(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDragPaint.setAlpha(192);
    }

    public TouchInterceptor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mDragPaint.setAlpha(192);
    }

    /**
     * Enables dragging with the given listener; null turns dragging off.
     */
    public void setDropListener(DropListener listener) {
        mDropListener = listener;
        if (listener == null) {
            stopDragging();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mDropListener != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            int position = pointToPosition(x, y);
            if (position != INVALID_POSITION && position < getCount()) {
                View row = getChildAt(position - getFirstVisiblePosition());
                if (row != null && isOnGrabArea(row, x, y)) {
                    startDragging(row, position, y);
                    return true;
                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mDragBitmap == null || mDropListener == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                mDragY = (int) ev.getY();
                scrollIfNeeded(mDragY);
                invalidate();
                break;
            case MotionEvent.ACTION_UP: {
                int y = (int) ev.getY();
                int from = mDragPosition;
                int to = dropPosition(y);
                DropListener listener = mDropListener;
                stopDragging();
                if (to != INVALID_POSITION && to != from) {
                    listener.drop(from, to);
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                stopDragging();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mDragBitmap != null) {
            int top = mDragY - mDragPointOffset;
            top = Math.max(0, Math.min(top, getHeight() - mDragBitmap.getHeight()));
            canvas.drawBitmap(mDragBitmap, 0, top, mDragPaint);
        }
    }

    /**
     * True when (x, y), in list coordinates, lies on the row's visible drag icon, or, when the row
     * has no visible drag icon, on its right edge.
     */
    private boolean isOnGrabArea(View row, int x, int y) {
        View icon = row.findViewById(R.id.dragIcon);
        if (icon != null && icon.getVisibility() == View.VISIBLE) {
            Rect bounds = new Rect();
            icon.getDrawingRect(bounds);
            if (row instanceof ViewGroup) {
                ((ViewGroup) row).offsetDescendantRectToMyCoords(icon, bounds);
            }
            bounds.offset(row.getLeft(), row.getTop());
            return bounds.contains(x, y);
        }
        int grabWidth = (int) (GRAB_AREA_DP * getResources().getDisplayMetrics().density);
        return x >= row.getRight() - grabWidth && y >= row.getTop() && y < row.getBottom();
    }

    private void startDragging(View row, int position, int y) {
        stopDragging();
        if (row.getWidth() <= 0 || row.getHeight() <= 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(bitmap));
        mDragBitmap = bitmap;
        mDragPosition = position;
        mDragPointOffset = y - row.getTop();
        mDragY = y;
        invalidate();
    }

    private void stopDragging() {
        if (mDragBitmap != null) {
            mDragBitmap.recycle();
            mDragBitmap = null;
        }
        mDragPosition = INVALID_POSITION;
        invalidate();
    }

    /**
     * The position under y, clamped to the first and last rows when y is above or below them.
     */
    private int dropPosition(int y) {
        if (mDragPosition == INVALID_POSITION || getCount() == 0) {
            return INVALID_POSITION;
        }
        int position = pointToPosition(getWidth() / 2, y);
        if (position == INVALID_POSITION) {
            if (y < 0 || (getChildCount() > 0 && y < getChildAt(0).getTop())) {
                position = getFirstVisiblePosition();
            } else {
                position = getLastVisiblePosition();
            }
        }
        return Math.max(0, Math.min(position, getCount() - 1));
    }

    private void scrollIfNeeded(int y) {
        int zone = getHeight() / 4;
        int step = (int) (SCROLL_STEP_DP * getResources().getDisplayMetrics().density);
        if (y < zone) {
            smoothScrollBy(-step, 0);
        } else if (y > getHeight() - zone) {
            smoothScrollBy(step, 0);
        }
    }
}
