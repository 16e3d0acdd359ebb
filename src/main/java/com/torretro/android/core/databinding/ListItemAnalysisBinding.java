/*
 * Gives typed access to the three child views of the list_item_analysis layout under its
 * ConstraintLayout root. Inflation leaves the view detached unless attachToParent is set, then
 * bind finds drugs_tv, hr and title_tv in that order and throws NullPointerException naming the
 * first id not found.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torretro.android.core.R;

public final class ListItemAnalysisBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView drugsTv;

  /**
   * Typed as a plain View, so bind only checks that a view with id hr exists, not what kind it is.
   */
  @NonNull
  public final View hr;

  @NonNull
  public final TextView titleTv;

  private ListItemAnalysisBinding(@NonNull ConstraintLayout rootView, @NonNull TextView drugsTv,
      @NonNull View hr, @NonNull TextView titleTv) {
    this.rootView = rootView;
    this.drugsTv = drugsTv;
    this.hr = hr;
    this.titleTv = titleTv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemAnalysisBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemAnalysisBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.list_item_analysis, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemAnalysisBinding bind(@NonNull View rootView) {
    int id;
    // A break leaves id set to the lookup that failed, which the code after the block turns into a
    // resource name for the message.
    missingId: {
      id = R.id.drugs_tv;
      TextView drugsTv = ViewBindings.findChildViewById(rootView, id);
      if (drugsTv == null) {
        break missingId;
      }

      id = R.id.hr;
      View hr = ViewBindings.findChildViewById(rootView, id);
      if (hr == null) {
        break missingId;
      }

      id = R.id.title_tv;
      TextView titleTv = ViewBindings.findChildViewById(rootView, id);
      if (titleTv == null) {
        break missingId;
      }

      // Requires the root to be a ConstraintLayout; any other root type makes this cast throw
      // ClassCastException.
      return new ListItemAnalysisBinding((ConstraintLayout) rootView, drugsTv, hr, titleTv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
