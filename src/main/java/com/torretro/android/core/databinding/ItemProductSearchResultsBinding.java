/*
 * Binds the item_product_search_results layout, which is a single TextView with no children. bind
 * needs no id lookups, so it only checks for null and casts the root.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.torretro.android.core.R;

public final class ItemProductSearchResultsBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView productSpinnerItem;

  private ItemProductSearchResultsBinding(@NonNull TextView rootView,
      @NonNull TextView productSpinnerItem) {
    this.rootView = rootView;
    this.productSpinnerItem = productSpinnerItem;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemProductSearchResultsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemProductSearchResultsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params; with attachToParent true it must be non-null for
    // addView.
    View root = inflater.inflate(R.layout.item_product_search_results, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemProductSearchResultsBinding bind(@NonNull View rootView) {
    // No lookup would otherwise touch rootView before the cast, so this check gives a named
    // NullPointerException for a null argument.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // productSpinnerItem and rootView are the same TextView; a root of any other type throws
    // ClassCastException here.
    TextView productSpinnerItem = (TextView) rootView;

    return new ItemProductSearchResultsBinding((TextView) rootView, productSpinnerItem);
  }
}
