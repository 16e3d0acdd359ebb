/*
 * Binds R.layout.drugid_id_search, whose root must be a LinearLayout, and exposes its single
 * required child, tvHelp. inflate inflates the layout and passes the root to bind. bind looks up
 * tvHelp and either builds the binding or throws NullPointerException naming the missing ID.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torretro.android.core.R;

public final class DrugidIdSearchBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvHelp;

  private DrugidIdSearchBinding(@NonNull LinearLayout rootView, @NonNull TextView tvHelp) {
    this.rootView = rootView;
    this.tvHelp = tvHelp;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DrugidIdSearchBinding inflate(@NonNull LayoutInflater inflater) {
    // The returned root is detached and has no container layout params until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DrugidIdSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.drugid_id_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DrugidIdSearchBinding bind(@NonNull View rootView) {
    // Looks up each required child view in turn; the first missing one breaks out
    // so its ID can be reported.
    int id;
    missingId: {
      id = R.id.tvHelp;
      TextView tvHelp = ViewBindings.findChildViewById(rootView, id);
      if (tvHelp == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the layout's top view is not a LinearLayout,
      // even though tvHelp was found.
      return new DrugidIdSearchBinding((LinearLayout) rootView, tvHelp);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
