/*
 * Binds R.layout.drugid_results, a FrameLayout root holding a RecyclerView and a TextView. Both
 * inflate overloads lead into bind. bind finds grid_view first and new_empty second, and it
 * constructs the binding only when both exist.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torretro.android.core.R;

public final class DrugidResultsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Looked up under R.id.grid_view; a view of another class under that ID fails with
   * ClassCastException in bind.
   */
  @NonNull
  public final RecyclerView gridView;

  @NonNull
  public final TextView newEmpty;

  private DrugidResultsBinding(@NonNull FrameLayout rootView, @NonNull RecyclerView gridView,
      @NonNull TextView newEmpty) {
    this.rootView = rootView;
    this.gridView = gridView;
    this.newEmpty = newEmpty;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DrugidResultsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DrugidResultsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // If attachToParent is true, parent must be non-null, because the following addView adds the
    // root to it.
    View root = inflater.inflate(R.layout.drugid_results, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DrugidResultsBinding bind(@NonNull View rootView) {
    // Looks up each required child view in turn; the first missing one breaks out
    // so its ID can be reported.
    int id;
    missingId: {
      id = R.id.grid_view;
      RecyclerView gridView = ViewBindings.findChildViewById(rootView, id);
      if (gridView == null) {
        break missingId;
      }

      id = R.id.new_empty;
      TextView newEmpty = ViewBindings.findChildViewById(rootView, id);
      if (newEmpty == null) {
        break missingId;
      }

      return new DrugidResultsBinding((FrameLayout) rootView, gridView, newEmpty);
    }
    // id still holds the ID of the failed lookup: R.id.grid_view if the list is absent, otherwise
    // R.id.new_empty. getResourceName turns it into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
