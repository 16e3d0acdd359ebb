/*
 * Binds the jump_list_edit layout with the same field set as JumpListBinding: a LinearLayout root
 * also exposed as LinearLayout01, an empty-state TextView and a TouchInterceptor list. inflate
 * builds the tree and bind checks both children by id, throwing at the first missing one, so both
 * fields of a returned binding are set.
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
import com.torretro.android.core.TouchInterceptor;

public final class JumpListEditBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Holds the root view itself, the same reference as rootView.
   */
  @NonNull
  public final LinearLayout LinearLayout01;

  @NonNull
  public final TextView newEmpty;

  @NonNull
  public final TouchInterceptor newList;

  private JumpListEditBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout LinearLayout01,
      @NonNull TextView newEmpty, @NonNull TouchInterceptor newList) {
    this.rootView = rootView;
    this.LinearLayout01 = LinearLayout01;
    this.newEmpty = newEmpty;
    this.newList = newList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static JumpListEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static JumpListEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; attachment happens below and requires parent
    // non-null.
    View root = inflater.inflate(R.layout.jump_list_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static JumpListEditBinding bind(@NonNull View rootView) {
    // On the first missing child view, break out and report its id.
    int id;
    missingId: {
      // The root cast comes first, so a layout whose root is not a LinearLayout fails here before
      // either id is checked.
      LinearLayout LinearLayout01 = (LinearLayout) rootView;

      // new_empty is checked before new_list, so when both are missing only new_empty is named.
      id = R.id.new_empty;
      TextView newEmpty = ViewBindings.findChildViewById(rootView, id);
      if (newEmpty == null) {
        break missingId;
      }

      id = R.id.new_list;
      // The generic lookup returns the view already typed as TouchInterceptor; a view with this id
      // of another class would fail the implicit cast.
      TouchInterceptor newList = ViewBindings.findChildViewById(rootView, id);
      if (newList == null) {
        break missingId;
      }

      return new JumpListEditBinding((LinearLayout) rootView, LinearLayout01, newEmpty, newList);
    }
    // Turns the failing id into its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
