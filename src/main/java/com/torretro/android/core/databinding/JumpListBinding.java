/*
 * Binds the jump_list layout: a LinearLayout root, an empty-state TextView and a TouchInterceptor
 * list. inflate builds the tree and bind casts the root into both rootView and LinearLayout01,
 * then finds the two children by id, throwing at the first one absent.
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

public final class JumpListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The same object as rootView, assigned from the root cast in bind rather than found by id.
   */
  @NonNull
  public final LinearLayout LinearLayout01;

  @NonNull
  public final TextView newEmpty;

  @NonNull
  public final TouchInterceptor newList;

  private JumpListBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout LinearLayout01,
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
  public static JumpListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static JumpListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, when non-null, supplies layout params only; attaching is done below and needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.jump_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static JumpListBinding bind(@NonNull View rootView) {
    // On the first missing child view, break out and report its id.
    int id;
    missingId: {
      // Runs before any lookup, so a wrong root type throws ClassCastException before any
      // missing-id check.
      LinearLayout LinearLayout01 = (LinearLayout) rootView;

      id = R.id.new_empty;
      TextView newEmpty = ViewBindings.findChildViewById(rootView, id);
      if (newEmpty == null) {
        break missingId;
      }

      id = R.id.new_list;
      // The lookup is generic in its return type, so it returns the TouchInterceptor directly; a
      // view with this id of another class would fail the implicit cast.
      TouchInterceptor newList = ViewBindings.findChildViewById(rootView, id);
      if (newList == null) {
        break missingId;
      }

      return new JumpListBinding((LinearLayout) rootView, LinearLayout01, newEmpty, newList);
    }
    // id holds whichever of new_empty or new_list failed; its resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
