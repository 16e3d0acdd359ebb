/*
 * Wraps the action_custom_view layout, a LinearLayout root holding a search EditText, a results
 * TextView and a clear ImageView, so callers reach those widgets through typed fields. Both
 * inflate overloads create the layout and hand its root to bind. bind resolves every child by id
 * and only then calls the private constructor, so a returned binding never holds a null widget.
 * The first absent child ends the search with a NullPointerException naming that id.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torretro.android.core.R;

public final class ActionCustomViewBinding implements ViewBinding {
  /**
   * Reachable only through getRoot, which returns it typed as LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText actionSearchBox;

  @NonNull
  public final TextView searchResults;

  @NonNull
  public final ImageView searchResultsClear;

  private ActionCustomViewBinding(@NonNull LinearLayout rootView,
      @NonNull EditText actionSearchBox, @NonNull TextView searchResults,
      @NonNull ImageView searchResultsClear) {
    this.rootView = rootView;
    this.actionSearchBox = actionSearchBox;
    this.searchResults = searchResults;
    this.searchResultsClear = searchResultsClear;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActionCustomViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActionCustomViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false returns this layout's own root rather than the parent,
    // which is what bind needs; parent still supplies layout params, and attaching is done by hand
    // below.
    View root = inflater.inflate(R.layout.action_custom_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActionCustomViewBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block to report its resource name.
    int id;
    missingId: {
      // id is set before each lookup, so after a break it names the view that was absent; for
      // example, if search_results is missing the message carries its resource name, not
      // action_search_box's.
      id = R.id.action_search_box;
      EditText actionSearchBox = ViewBindings.findChildViewById(rootView, id);
      if (actionSearchBox == null) {
        break missingId;
      }

      id = R.id.search_results;
      TextView searchResults = ViewBindings.findChildViewById(rootView, id);
      if (searchResults == null) {
        break missingId;
      }

      id = R.id.search_results_clear;
      ImageView searchResultsClear = ViewBindings.findChildViewById(rootView, id);
      if (searchResultsClear == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a LinearLayout, for instance a root
      // from some other layout.
      return new ActionCustomViewBinding((LinearLayout) rootView, actionSearchBox, searchResults,
          searchResultsClear);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
