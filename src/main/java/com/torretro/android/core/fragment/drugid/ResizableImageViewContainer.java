/*
 * Draws a list of bitmaps in one row, each outlined in black, spaced evenly across the view's
 * width. setBitmapList stores the list and asks for a redraw. onMeasure takes the full offered
 * width and the first bitmap's height, and onDraw places each bitmap one step to the right of the
 * last. With a null or empty list, the plain View behaviour is used for both measuring and
 * drawing.
 */
package com.torretro.android.core.fragment.drugid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

public class ResizableImageViewContainer extends View {

    private List<Bitmap> mBitmapList;

    public ResizableImageViewContainer(Context context) {
        super(context);
    }

    public ResizableImageViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResizableImageViewContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setBitmapList(List<Bitmap> bitmapList) {
        mBitmapList = bitmapList;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (null != mBitmapList && mBitmapList.size() > 0) {
            int height = mBitmapList.get(0).getHeight();
            // Take the given width as is; the height comes from the first bitmap.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {

        if (null == mBitmapList || 0 == mBitmapList.size()) {
            super.onDraw(canvas);
            return;
        }

        int left = 0;

        int width = canvas.getWidth();
        int widthSeparator = width / mBitmapList.size();

        // Narrow the spacing further when the bitmaps are wider than their share of the canvas
        Bitmap bitmap = mBitmapList.get(0);
        // Only the first bitmap's width is used, so the spacing is worked out for every bitmap
        // from that one size.
        int bitmapWidth = bitmap.getWidth();
        if (widthSeparator < bitmapWidth) {
            // Example: a 300px canvas with 3 bitmaps gives a step of 100; with 130px bitmaps the
            // excess of 30 is split three ways, ceil(10) = 10, so the step becomes 90, the bitmaps
            // start at 0, 90 and 180, and neighbours overlap.
            widthSeparator -= (int)Math.ceil(((bitmapWidth - widthSeparator) / (mBitmapList.size() * 1.0f)));
        }

        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(4);
        paint.setStyle(Paint.Style.STROKE);

        for (int i = 0; i < mBitmapList.size(); i++) {
            bitmap = mBitmapList.get(i);
            canvas.drawBitmap(bitmap, left, 0, null);

            // Outline each bitmap with a small inset, clipped to the canvas width.
            Rect rectangle = new Rect();
            int start = left + 2;
            // The outline is inset 2px on every side, and its right edge is start +
            // min(bitmapWidth - 2, width - start - 4). Example: width 300, left 180, bitmap 130:
            // start 182, min(128, 114) = 114, so the right edge is 296, 4px inside the canvas.
            rectangle.set(start, 2, Math.min(bitmap.getWidth() - 2, (width - start - 4)) + start, bitmap.getHeight() - 2);
            canvas.drawRect(rectangle, paint);
            left += widthSeparator;
        }

    }

}
