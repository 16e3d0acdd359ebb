/*
 * Binds display_search_result_count, a LinearLayout header holding a count TextView and a
 * search-term TextView. bind finds the two TextViews by ID and uses the root itself as
 * searchResultsHeader. It throws with the resource name of the first one that is missing.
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

public final class DisplaySearchResultCountBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView searchCount;

  /**
   * searchResultsHeader is the root, so it and getRoot() return the same LinearLayout.
   */
  @NonNull
  public final LinearLayout searchResultsHeader;

  @NonNull
  public final TextView searchingTerm;

  private DisplaySearchResultCountBinding(@NonNull LinearLayout rootView,
      @NonNull TextView searchCount, @NonNull LinearLayout searchResultsHeader,
      @NonNull TextView searchingTerm) {
    this.rootView = rootView;
    this.searchCount = searchCount;
    this.searchResultsHeader = searchResultsHeader;
    this.searchingTerm = searchingTerm;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DisplaySearchResultCountBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the header is inflated detached. The caller then adds it, for example as
    // a list header.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DisplaySearchResultCountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching returns the header root itself, which bind casts to
    // LinearLayout.
    View root = inflater.inflate(R.layout.display_search_result_count, parent, false);
    if (attachToParent) {
      // A true flag with a null parent throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DisplaySearchResultCountBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing ID is reported below.
    int id;
    missingId: {
      id = R.id.search_count;
      TextView searchCount = ViewBindings.findChildViewById(rootView, id);
      if (searchCount == null) {
        break missingId;
      }

      // Nothing is looked up at this step, so id still names search_count. A root of the wrong
      // type throws ClassCastException before searching_term is checked.
      LinearLayout searchResultsHeader = (LinearLayout) rootView;

      id = R.id.searching_term;
      // Like search_count, this is searched below the root, and the assignment casts the result to
      // TextView.
      TextView searchingTerm = ViewBindings.findChildViewById(rootView, id);
      if (searchingTerm == null) {
        break missingId;
      }

      // The root is passed twice, once as the root and once as searchResultsHeader.
      return new DisplaySearchResultCountBinding((LinearLayout) rootView, searchCount,
          searchResultsHeader, searchingTerm);
    }
    // If searching_term is absent while search_count is present, the message names searching_term,
    // because id was overwritten before the failing lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
