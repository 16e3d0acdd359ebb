/*
 * Exposes the history icon and two TextViews of the item_search_history layout under a
 * ConstraintLayout root. Either inflate overload builds the tree and passes it to bind, which
 * looks up the three children in order and throws on the first one missing, so a returned binding
 * always has every field set.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torretro.android.core.R;

public final class ItemSearchHistoryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView historyIcon;

  @NonNull
  public final TextView searchResultDataset;

  @NonNull
  public final TextView searchResultName;

  private ItemSearchHistoryBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView historyIcon, @NonNull TextView searchResultDataset,
      @NonNull TextView searchResultName) {
    this.rootView = rootView;
    this.historyIcon = historyIcon;
    this.searchResultDataset = searchResultDataset;
    this.searchResultName = searchResultName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSearchHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSearchHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, supplies layout params only; attaching is done explicitly below, and
    // then parent must be non-null.
    View root = inflater.inflate(R.layout.item_search_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSearchHistoryBinding bind(@NonNull View rootView) {
    // On the first missing child view, break out and report its id.
    int id;
    missingId: {
      // id is updated before each lookup, so after a break it names the view that failed.
      id = R.id.history_icon;
      ImageView historyIcon = ViewBindings.findChildViewById(rootView, id);
      if (historyIcon == null) {
        break missingId;
      }

      // Checked only after historyIcon is found; if both are missing, the message names
      // history_icon.
      id = R.id.search_result_dataset;
      TextView searchResultDataset = ViewBindings.findChildViewById(rootView, id);
      if (searchResultDataset == null) {
        break missingId;
      }

      id = R.id.search_result_name;
      TextView searchResultName = ViewBindings.findChildViewById(rootView, id);
      if (searchResultName == null) {
        break missingId;
      }

      // The ConstraintLayout cast comes last, so a root of another type throws ClassCastException
      // only when all three children exist.
      return new ItemSearchHistoryBinding((ConstraintLayout) rootView, historyIcon,
          searchResultDataset, searchResultName);
    }
    // Converts the failing id into its resource name to build the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
