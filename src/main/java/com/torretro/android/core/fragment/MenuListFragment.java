/*
 * Gives list fragments a way to replace their normal content with a "database has expired" panel
 * and removes the library search item from the options menu. addExpiredView clears the status text
 * and hides the search field. It then inflates the no_database layout and, when a renewal URL is
 * configured, wires a renew button that opens it. Finally it fills the module name into the expiry
 * message and appends the panel to the given layout.
 */
package com.torretro.android.core.fragment;

import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torretro.android.core.R;

public abstract class MenuListFragment extends NewListFragment {
    //========================================================================
    //      Fields
    //========================================================================
    /** Status text, cleared when the expired view is shown. **/
    protected TextView                      tvStatusText;
    /** Edit text field where user enters search terms. */
    protected EditText                      etSearchText;

    //========================================================================
    //      Methods
    //========================================================================
    /**
     * Appends the "database has expired" view to the given layout.
     */
    @SuppressWarnings("boxing")
    protected View addExpiredView(View contentView, LayoutInflater inflater, final String moduleName) {
        // Only a LinearLayout receives the panel. Any other view is returned unchanged, and the
        // status text and search field are left as they were.
        if(contentView instanceof LinearLayout) {
            LinearLayout llMain = (LinearLayout) contentView;
            // Both fields are set by subclasses and may still be null, hence the guards.
            if (tvStatusText != null) tvStatusText.setText("");
            if (etSearchText != null) etSearchText.setVisibility(View.GONE);

            // The layout is inflated without a parent and is attached only by the addView call
            // below.
            View expired = inflater.inflate(R.layout.no_database, null);
            final String renewalServer = getString(R.string.renewal_server);

            // if a renewal link is available
            if(renewalServer != null && renewalServer.length() > 0) {
                TextView mRenewBtn = expired.findViewById(R.id.btnRenew);
                mRenewBtn.setOnClickListener(new View.OnClickListener(){
                    @Override public void onClick(View v) {
                        // ACTION_VIEW on the parsed URI hands the address to whichever installed
                        // app handles it, such as a browser.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(renewalServer));
                        startActivity(intent);
                    }
                });
                mRenewBtn.setVisibility(View.VISIBLE);
                mRenewBtn.setGravity(Gravity.CENTER);
            }
            // render the expired message
            TextView tvTextView = expired.findViewById(R.id.tvModule);
            // String.replace swaps every "$1" for the module name, so a message containing "$1"
            // and module "Drug ID" reads with "Drug ID" in its place.
            tvTextView.setText(getResources().getString(R.string.database_has_expired_message_mcd).replace("$1", moduleName));
            llMain.addView(expired);
        }
        // The same view is returned whether or not the panel was added, so callers can use the
        // result directly.
        return contentView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The item is removed before the superclass builds the menu; Menu.removeItem does nothing
        // when no item has that id.
        menu.removeItem(R.id.library_search);
        super.onCreateOptionsMenu(menu, inflater);
    }

}
