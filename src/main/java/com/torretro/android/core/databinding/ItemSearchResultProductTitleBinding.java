/*
 * Binds the item_search_result_product_title layout: a RelativeLayout root holding two TextViews,
 * one for a group name and one for a result count. inflate creates the tree and bind fetches both
 * TextViews by id, returning a binding only when both exist and otherwise throwing with the first
 * missing id.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torretro.android.core.R;

public final class ItemSearchResultProductTitleBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView databaseNumberOfResults;

  @NonNull
  public final TextView searchResultGroupName;

  private ItemSearchResultProductTitleBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView databaseNumberOfResults, @NonNull TextView searchResultGroupName) {
    this.rootView = rootView;
    this.databaseNumberOfResults = databaseNumberOfResults;
    this.searchResultGroupName = searchResultGroupName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSearchResultProductTitleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSearchResultProductTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A non-null parent only provides layout params during inflation; attaching is a separate
    // addView call below.
    View root = inflater.inflate(R.layout.item_search_result_product_title, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSearchResultProductTitleBinding bind(@NonNull View rootView) {
    // On the first missing child view, break out and report its id.
    int id;
    missingId: {
      // The first lookup; if it fails, the message names database_number_of_results even when
      // search_result_group_name is missing too.
      id = R.id.database_number_of_results;
      TextView databaseNumberOfResults = ViewBindings.findChildViewById(rootView, id);
      if (databaseNumberOfResults == null) {
        break missingId;
      }

      // id now holds this second id, so a break here reports search_result_group_name.
      id = R.id.search_result_group_name;
      TextView searchResultGroupName = ViewBindings.findChildViewById(rootView, id);
      if (searchResultGroupName == null) {
        break missingId;
      }

      // The RelativeLayout cast runs after the lookups, so a mismatched root type shows up as
      // ClassCastException only when both children are found.
      return new ItemSearchResultProductTitleBinding((RelativeLayout) rootView,
          databaseNumberOfResults, searchResultGroupName);
    }
    // getResourceName maps the stored id back to its name for the error text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
