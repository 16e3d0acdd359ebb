/*
 * Binds the item_search_results_spinner layout: a RelativeLayout root holding an arrow ImageView
 * and a TextView item. bind finds the two children by id, then exposes the root twice, as rootView
 * and spinnerItemLayout, both the same RelativeLayout.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torretro.android.core.R;

public final class ItemSearchResultsSpinnerBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView spinnerArrow;

  @NonNull
  public final TextView spinnerItem;

  @NonNull
  public final RelativeLayout spinnerItemLayout;

  private ItemSearchResultsSpinnerBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView spinnerArrow, @NonNull TextView spinnerItem,
      @NonNull RelativeLayout spinnerItemLayout) {
    this.rootView = rootView;
    this.spinnerArrow = spinnerArrow;
    this.spinnerItem = spinnerItem;
    this.spinnerItemLayout = spinnerItemLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSearchResultsSpinnerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSearchResultsSpinnerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params during inflation; with attachToParent true it must be
    // non-null for addView.
    View root = inflater.inflate(R.layout.item_search_results_spinner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSearchResultsSpinnerBinding bind(@NonNull View rootView) {
    // On the first missing child view, break out and report its id.
    int id;
    missingId: {
      // id is set before each lookup so a break leaves the failing id in place; spinnerArrow is
      // checked first.
      id = R.id.spinnerArrow;
      ImageView spinnerArrow = ViewBindings.findChildViewById(rootView, id);
      if (spinnerArrow == null) {
        break missingId;
      }

      id = R.id.spinner_item;
      TextView spinnerItem = ViewBindings.findChildViewById(rootView, id);
      if (spinnerItem == null) {
        break missingId;
      }

      // Not looked up by id: the root itself is the layout, so no missing-view check applies to
      // it; a root of another type throws ClassCastException here.
      RelativeLayout spinnerItemLayout = (RelativeLayout) rootView;

      // rootView and spinnerItemLayout receive the same object, so changing one field's view
      // changes the other.
      return new ItemSearchResultsSpinnerBinding((RelativeLayout) rootView, spinnerArrow,
          spinnerItem, spinnerItemLayout);
    }
    // Reached only through a break, so id is always one of the two child ids looked up above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
