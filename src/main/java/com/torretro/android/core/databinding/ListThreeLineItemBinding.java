/*
 * Gives typed access to the list_three_line_item layout: three TextViews, databaseLabel,
 * drugNameLabel and textSubDescription, under a LinearLayout root. Either inflate overload creates
 * the layout detached, attaches it only on request, and passes the root to bind. bind looks the
 * three views up in that order and builds the object only when each is found, otherwise throwing
 * NullPointerException with the first missing id's resource name.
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

public final class ListThreeLineItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView databaseLabel;

  @NonNull
  public final TextView drugNameLabel;

  @NonNull
  public final TextView textSubDescription;

  private ListThreeLineItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView databaseLabel, @NonNull TextView drugNameLabel,
      @NonNull TextView textSubDescription) {
    this.rootView = rootView;
    this.databaseLabel = databaseLabel;
    this.drugNameLabel = drugNameLabel;
    this.textSubDescription = textSubDescription;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListThreeLineItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListThreeLineItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.list_three_line_item, parent, false);
    // Requires a non-null parent when true, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListThreeLineItemBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block gives one shared failure path; id always holds the id of the most recent
    // lookup, which is the missing one at a break.
    missingId: {
      id = R.id.databaseLabel;
      TextView databaseLabel = ViewBindings.findChildViewById(rootView, id);
      if (databaseLabel == null) {
        break missingId;
      }

      id = R.id.drugNameLabel;
      TextView drugNameLabel = ViewBindings.findChildViewById(rootView, id);
      if (drugNameLabel == null) {
        break missingId;
      }

      id = R.id.textSubDescription;
      TextView textSubDescription = ViewBindings.findChildViewById(rootView, id);
      if (textSubDescription == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout.
      return new ListThreeLineItemBinding((LinearLayout) rootView, databaseLabel, drugNameLabel,
          textSubDescription);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
