/*
 * Binds the selected_search_results_spinner_title layout, rooted at a RelativeLayout, to typed
 * fields for a count text, an arrow image and a title text. Both inflate overloads produce a
 * detached root and delegate to bind, which resolves the children in a fixed order. bind throws on
 * the first missing view. spinnerItemLayout is the root itself, so both fields point at one
 * RelativeLayout.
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

public final class SelectedSearchResultsSpinnerTitleBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView numberOfSelectedDatabase;

  @NonNull
  public final ImageView spinnerArrow;

  /**
   * Same object as the private root; it is exposed publicly under this name while getRoot returns
   * it too.
   */
  @NonNull
  public final RelativeLayout spinnerItemLayout;

  @NonNull
  public final TextView spinnerTitle;

  private SelectedSearchResultsSpinnerTitleBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView numberOfSelectedDatabase, @NonNull ImageView spinnerArrow,
      @NonNull RelativeLayout spinnerItemLayout, @NonNull TextView spinnerTitle) {
    this.rootView = rootView;
    this.numberOfSelectedDatabase = numberOfSelectedDatabase;
    this.spinnerArrow = spinnerArrow;
    this.spinnerItemLayout = spinnerItemLayout;
    this.spinnerTitle = spinnerTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SelectedSearchResultsSpinnerTitleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SelectedSearchResultsSpinnerTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false during inflation so the RelativeLayout root is returned for binding.
    // Attaching, when requested, is done explicitly after this call.
    View root = inflater.inflate(R.layout.selected_search_results_spinner_title, parent, false);
    if (attachToParent) {
      // The caller must supply a non-null parent when attachToParent is true; addView is called on
      // it directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SelectedSearchResultsSpinnerTitleBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Before each lookup the ID is stored in id, so on a null result the block exits with that
      // ID ready for the error message.
      id = R.id.number_of_selected_database;
      TextView numberOfSelectedDatabase = ViewBindings.findChildViewById(rootView, id);
      if (numberOfSelectedDatabase == null) {
        break missingId;
      }

      id = R.id.spinnerArrow;
      ImageView spinnerArrow = ViewBindings.findChildViewById(rootView, id);
      if (spinnerArrow == null) {
        break missingId;
      }

      // This root cast sits between lookups. A non-RelativeLayout root therefore throws
      // ClassCastException only after the count text and arrow have been found, and before
      // spinner_title is checked.
      RelativeLayout spinnerItemLayout = (RelativeLayout) rootView;

      id = R.id.spinner_title;
      // Example: if number_of_selected_database and spinnerArrow exist but spinner_title does not,
      // id becomes R.id.spinner_title and the thrown message names that ID.
      TextView spinnerTitle = ViewBindings.findChildViewById(rootView, id);
      if (spinnerTitle == null) {
        break missingId;
      }

      return new SelectedSearchResultsSpinnerTitleBinding((RelativeLayout) rootView,
          numberOfSelectedDatabase, spinnerArrow, spinnerItemLayout, spinnerTitle);
    }
    // Turns the numeric ID into its package:id/name resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
