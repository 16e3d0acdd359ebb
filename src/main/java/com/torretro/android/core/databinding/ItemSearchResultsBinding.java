/*
 * Binds the item_search_results layout, a LinearLayout row with an index TextView, a name TextView
 * and a separator view. The inflate overloads build the tree and defer to bind, which finds each
 * child in a fixed order and throws at the first absent id, so the fields of a returned binding
 * are never null.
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

public final class ItemSearchResultsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView searchResultItemIndex;

  @NonNull
  public final TextView searchResultName;

  @NonNull
  public final View searchResultSeparator;

  private ItemSearchResultsBinding(@NonNull LinearLayout rootView,
      @NonNull TextView searchResultItemIndex, @NonNull TextView searchResultName,
      @NonNull View searchResultSeparator) {
    this.rootView = rootView;
    this.searchResultItemIndex = searchResultItemIndex;
    this.searchResultName = searchResultName;
    this.searchResultSeparator = searchResultSeparator;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSearchResultsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSearchResultsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, when non-null, only shapes layout params; attaching is done below and needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.item_search_results, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSearchResultsBinding bind(@NonNull View rootView) {
    // On the first missing child view, break out and report its id.
    int id;
    missingId: {
      // The lookup order fixes which id is reported when several are missing: the index is checked
      // first.
      id = R.id.search_result_item_index;
      TextView searchResultItemIndex = ViewBindings.findChildViewById(rootView, id);
      if (searchResultItemIndex == null) {
        break missingId;
      }

      id = R.id.search_result_name;
      TextView searchResultName = ViewBindings.findChildViewById(rootView, id);
      if (searchResultName == null) {
        break missingId;
      }

      // Typed as plain View, so the separator can be any view class without a ClassCastException.
      id = R.id.search_result_separator;
      View searchResultSeparator = ViewBindings.findChildViewById(rootView, id);
      if (searchResultSeparator == null) {
        break missingId;
      }

      // The root cast to LinearLayout happens after all lookups succeed.
      return new ItemSearchResultsBinding((LinearLayout) rootView, searchResultItemIndex,
          searchResultName, searchResultSeparator);
    }
    // The stored id is the one that broke out; its resource name goes into the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
