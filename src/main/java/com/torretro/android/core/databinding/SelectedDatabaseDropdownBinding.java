/*
 * Binds the selected_database_dropdown layout, a LinearLayout root holding a single required
 * ListView. inflate creates the layout detached, optionally adds it to a parent, and passes it to
 * bind. bind throws a NullPointerException naming the list's ID if the list is absent.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torretro.android.core.R;

public final class SelectedDatabaseDropdownBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView selectedDatabaseList;

  private SelectedDatabaseDropdownBinding(@NonNull LinearLayout rootView,
      @NonNull ListView selectedDatabaseList) {
    this.rootView = rootView;
    this.selectedDatabaseList = selectedDatabaseList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SelectedDatabaseDropdownBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SelectedDatabaseDropdownBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the LinearLayout root is returned. A non-null parent still
    // shapes its layout params.
    View root = inflater.inflate(R.layout.selected_database_dropdown, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true, since addView is invoked on it
      // without a check.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SelectedDatabaseDropdownBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // The single lookup sets id first, so the message after the block can name
      // selected_database_list when it is missing.
      id = R.id.selected_database_list;
      ListView selectedDatabaseList = ViewBindings.findChildViewById(rootView, id);
      if (selectedDatabaseList == null) {
        break missingId;
      }

      // The root cast happens only after the list is found. A wrong root type therefore throws
      // ClassCastException here instead of the missing-view exception.
      return new SelectedDatabaseDropdownBinding((LinearLayout) rootView, selectedDatabaseList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
