/*
 * Binds the view_item_monograph_field layout, whose LinearLayout root holds a divider and a field
 * name text view. Inflation goes through inflate, which calls bind. bind finds both children and
 * builds the binding, or throws naming the first one missing.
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

public final class ViewItemMonographFieldBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View divider;

  @NonNull
  public final TextView textViewMonographFieldName;

  /**
   * Private. bind is the only caller and passes the root plus the two children it has already
   * found.
   */
  private ViewItemMonographFieldBinding(@NonNull LinearLayout rootView, @NonNull View divider,
      @NonNull TextView textViewMonographFieldName) {
    this.rootView = rootView;
    this.divider = divider;
    this.textViewMonographFieldName = textViewMonographFieldName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewItemMonographFieldBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument inflate with a null parent and no attaching, so the caller
    // decides later where the root goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewItemMonographFieldBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_item_monograph_field, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewItemMonographFieldBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.textViewMonographFieldName;
      TextView textViewMonographFieldName = ViewBindings.findChildViewById(rootView, id);
      if (textViewMonographFieldName == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after both lookups, so a missing child is reported
      // before a wrong root type.
      return new ViewItemMonographFieldBinding((LinearLayout) rootView, divider,
          textViewMonographFieldName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
