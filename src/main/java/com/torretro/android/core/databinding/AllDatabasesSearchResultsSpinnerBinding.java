/*
 * Wraps the all_databases_search_results_spinner layout, a LinearLayout root holding one
 * MaterialCheckBox exposed as selectedDatasetCheckbox. Both inflate overloads end in bind, which
 * finds the checkbox under the root and only then builds the holder, so no binding exists without
 * its checkbox.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.torretro.android.core.R;

public final class AllDatabasesSearchResultsSpinnerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Resolved by R.id.selected_dataset_checkbox below the root, and never null once construction
   * succeeds, because bind throws before reaching the constructor otherwise.
   */
  @NonNull
  public final MaterialCheckBox selectedDatasetCheckbox;

  private AllDatabasesSearchResultsSpinnerBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialCheckBox selectedDatasetCheckbox) {
    this.rootView = rootView;
    this.selectedDatasetCheckbox = selectedDatasetCheckbox;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AllDatabasesSearchResultsSpinnerBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AllDatabasesSearchResultsSpinnerBinding inflate(
      @NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating against the parent without attaching still lets the inflater build layout params
    // from it, and the explicit addView controls attachment; attachToParent set to true requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.all_databases_search_results_spinner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AllDatabasesSearchResultsSpinnerBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block so its id can be reported.
    int id;
    missingId: {
      id = R.id.selected_dataset_checkbox;
      MaterialCheckBox selectedDatasetCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (selectedDatasetCheckbox == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new AllDatabasesSearchResultsSpinnerBinding((LinearLayout) rootView,
          selectedDatasetCheckbox);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
