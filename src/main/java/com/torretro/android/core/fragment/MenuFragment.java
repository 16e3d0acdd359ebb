/*
 * Hides the library_search menu item for each fragment built on this class by registering a menu
 * provider once the view exists. The provider is tied to the view lifecycle and consumes no item
 * clicks. NoModuleFragment and PrivacyPolicyFragment both get this behavior.
 */
package com.torretro.android.core.fragment;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.MenuProvider;

import com.torretro.android.core.R;
import com.torretro.android.core.base.LexiBaseFragment;

public abstract class MenuFragment extends LexiBaseFragment {
    @Override public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Passing getViewLifecycleOwner() removes the provider when the view is destroyed, so a
        // recreated view does not stack a second provider on the activity.
        requireActivity().addMenuProvider(new MenuProvider() {
            @Override public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
                MenuItem item = menu.findItem(R.id.library_search);
                // The item exists only if some other provider or fragment inflated it, so a menu
                // without it is left alone.
                if(item != null) {
                    item.setVisible(false);
                }
            }
            @Override public boolean onMenuItemSelected(@NonNull MenuItem item) {
                // Returning false leaves every click to the other providers and the fragment's own
                // handlers.
                return false;
            }
        }, getViewLifecycleOwner());
    }
}
