/*
 * Draws swipe-to-delete feedback for RecyclerView rows through ItemTouchHelper. On each frame
 * onChildDraw paints a red strip, with a delete icon inside it, in the gap the row uncovers as it
 * slides left, then lets the base class move the row; when the swipe ends with the row back in
 * place, that gap is erased with a CLEAR paint instead. Subclasses supply onSwiped, and moves are
 * refused.
 */
package com.ce.view.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.ce.view.R;

/**
 * Swipe-to-delete for RecyclerView rows: a row swiped to the left uncovers a red background with
 * a delete icon at its right end. Subclasses implement onSwiped to remove the row. Rows are not
 * dragged.
 */
public abstract class SwipeToDeleteCallback extends ItemTouchHelper.SimpleCallback {

    private final Drawable deleteIcon;
    private final ColorDrawable background = new ColorDrawable(Color.parseColor("#f44336"));
    private final Paint clearPaint = new Paint();

    public SwipeToDeleteCallback(Context context) {
        // No drag directions and only leftward swipes are passed to ItemTouchHelper.
        super(0, ItemTouchHelper.LEFT);
        deleteIcon = ContextCompat.getDrawable(context, R.drawable.ic_delete);
        // CLEAR mode turns the painted pixels transparent, wiping the strip behind a row that has
        // returned.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView,
                            @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY,
                            int actionState, boolean isCurrentlyActive) {
        View itemView = viewHolder.itemView;
        int itemHeight = itemView.getBottom() - itemView.getTop();
        // dX is negative while the row slides left; zero with no active touch means the row has
        // settled back in place.
        boolean isCanceled = dX == 0f && !isCurrentlyActive;

        if (isCanceled) {
            // The row is back in place: wipe what earlier frames drew behind it.
            c.drawRect(itemView.getRight() + dX, itemView.getTop(), itemView.getRight(),
                    itemView.getBottom(), clearPaint);
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            return;
        }

        // The strip runs from the row's shifted right edge to its original one, e.g. dX -120 on a
        // row ending at 1080 paints 960 to 1080.
        background.setBounds(itemView.getRight() + (int) dX, itemView.getTop(), itemView.getRight(),
                itemView.getBottom());
        background.draw(c);

        if (deleteIcon != null) {
            // Falls back to half the row height when the drawable reports no intrinsic height, and
            // is capped at the row height; e.g. a 24px icon in a 96px row gives a 36px margin.
            int iconHeight = Math.min(deleteIcon.getIntrinsicHeight() > 0 ? deleteIcon.getIntrinsicHeight() : itemHeight / 2, itemHeight);
            int iconWidth = deleteIcon.getIntrinsicWidth() > 0 ? deleteIcon.getIntrinsicWidth() : iconHeight;
            // The same margin sets the gap above and on the right, so the icon is centered
            // vertically and inset equally from the right edge.
            int iconMargin = (itemHeight - iconHeight) / 2;
            int iconTop = itemView.getTop() + iconMargin;
            int iconRight = itemView.getRight() - iconMargin;
            deleteIcon.setBounds(iconRight - iconWidth, iconTop, iconRight, iconTop + iconHeight);
            deleteIcon.draw(c);
        }

        // The base class translates the row by dX after the strip is drawn, so the row covers the
        // part still in place.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }
}
