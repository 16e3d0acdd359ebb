/*
 * Popup menu for a list screen that is shown each time its anchor is tapped. Choosing the print
 * item calls the PrintRequestCallback registered through setCallbackForPrint, which must be set
 * before print can be chosen; any other item is reported as unhandled.
 */
package com.torretro.android.core.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;

import com.torretro.android.core.R;
import com.torretro.android.core.model.LexiApplication;

public class ListFragmentOverflowMenu extends PopupMenu {
    /**
     * Requires the constructor's context to be an AppCompatActivity, or the cast there throws.
     */
    private AppCompatActivity activity;
    private Resources resources;
    private LexiApplication application;

    private PrintRequestCallback callbackPrintRequest;

    public ListFragmentOverflowMenu(Context context, View anchor) {
        // Uses PopupMenu's default gravity and style.
        super(context, anchor);

        // Create the Menu from pre-existing code.
        getMenuInflater().inflate(R.menu.list_fragment_popup_menu, getMenu());

        //Setup local variables
        activity = (AppCompatActivity) context;
        resources = activity.getResources();
        application = ((LexiApplication) activity.getApplication());

        // Define the click listener.
        setOnMenuItemClickListener(new OverflowMenuClickedListener());
        anchor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ListFragmentOverflowMenu.this.show();
            }
        });
    }

    /**
     * Setup callback to handle Print request, called from the owning class.
     *
     * @param callback
     */
    public void setCallbackForPrint(PrintRequestCallback callback) {
        callbackPrintRequest = callback;
    }

    /**
     * OverflowMenuClickedListener
     */
    private class OverflowMenuClickedListener implements OnMenuItemClickListener {
        @Override
        public boolean onMenuItemClick(MenuItem item) {

            // The print id delegates to the callback and returns true to consume the click.
            if (R.id.menu_item_print == item.getItemId()) {
                callbackPrintRequest.doPrint();
                return true;

            } else {
                return false;
            }
        }
    }

}
