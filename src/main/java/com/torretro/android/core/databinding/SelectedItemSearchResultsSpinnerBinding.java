/*
 * Binds the selected_item_search_results_spinner layout, a LinearLayout row holding a Material
 * checkbox and a text view. The inflate overloads inflate detached, optionally attach to a parent,
 * and call bind. bind checks the checkbox and the text view in that order and throws on the first
 * one absent. spinnerItemLayout and the private root are the same LinearLayout.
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

import com.google.android.material.checkbox.MaterialCheckBox;
import com.torretro.android.core.R;

public final class SelectedItemSearchResultsSpinnerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Must be a Material Components checkbox in the layout; a plain CheckBox under this ID would
   * fail the cast in bind.
   */
  @NonNull
  public final MaterialCheckBox selectedDatasetCheckbox;

  @NonNull
  public final TextView spinnerItem;

  @NonNull
  public final LinearLayout spinnerItemLayout;

  private SelectedItemSearchResultsSpinnerBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialCheckBox selectedDatasetCheckbox, @NonNull TextView spinnerItem,
      @NonNull LinearLayout spinnerItemLayout) {
    this.rootView = rootView;
    this.selectedDatasetCheckbox = selectedDatasetCheckbox;
    this.spinnerItem = spinnerItem;
    this.spinnerItemLayout = spinnerItemLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SelectedItemSearchResultsSpinnerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SelectedItemSearchResultsSpinnerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach false so the row root, not the parent, is handed to bind. The parent,
    // if any, only supplies layout params.
    View root = inflater.inflate(R.layout.selected_item_search_results_spinner, parent, false);
    if (attachToParent) {
      // attachToParent true with a null parent throws NullPointerException at addView.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SelectedItemSearchResultsSpinnerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // id tracks the current lookup so the exception after the block can name it. Example: if the
      // checkbox is missing, the text view is never searched and the message names
      // selected_dataset_checkbox.
      id = R.id.selected_dataset_checkbox;
      MaterialCheckBox selectedDatasetCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (selectedDatasetCheckbox == null) {
        break missingId;
      }

      id = R.id.spinner_item;
      TextView spinnerItem = ViewBindings.findChildViewById(rootView, id);
      if (spinnerItem == null) {
        break missingId;
      }

      // The row root is cast rather than looked up, so it must be a LinearLayout or this line
      // throws ClassCastException.
      LinearLayout spinnerItemLayout = (LinearLayout) rootView;

      return new SelectedItemSearchResultsSpinnerBinding((LinearLayout) rootView,
          selectedDatasetCheckbox, spinnerItem, spinnerItemLayout);
    }
    // The name comes from the root's Resources and has the form package:id/entry, for example
    // ending in id/spinner_item when that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
