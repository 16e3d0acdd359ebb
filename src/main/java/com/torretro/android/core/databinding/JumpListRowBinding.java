/*
 * Binds the jump_list_row layout, a LinearLayout row holding one title TextView. bind casts the
 * root into both rootView and LinearLayout01, then requires tv_jump_raw_title to exist, so the one
 * lookup decides whether a binding is returned or an exception thrown.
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

public final class JumpListRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same reference as rootView, taken from the root cast in bind.
   */
  @NonNull
  public final LinearLayout LinearLayout01;

  @NonNull
  public final TextView tvJumpRawTitle;

  private JumpListRowBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout LinearLayout01,
      @NonNull TextView tvJumpRawTitle) {
    this.rootView = rootView;
    this.LinearLayout01 = LinearLayout01;
    this.tvJumpRawTitle = tvJumpRawTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static JumpListRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static JumpListRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A non-null parent supplies layout params only; with attachToParent true the parent must be
    // non-null for addView.
    View root = inflater.inflate(R.layout.jump_list_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static JumpListRowBinding bind(@NonNull View rootView) {
    // On the first missing child view, break out and report its id.
    int id;
    missingId: {
      // Cast before the lookup, so a root of another type throws ClassCastException rather than
      // the missing-view error.
      LinearLayout LinearLayout01 = (LinearLayout) rootView;

      // With a single lookup, any exception below always names tv_jump_raw_title.
      id = R.id.tv_jump_raw_title;
      TextView tvJumpRawTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvJumpRawTitle == null) {
        break missingId;
      }

      return new JumpListRowBinding((LinearLayout) rootView, LinearLayout01, tvJumpRawTitle);
    }
    // The integer id is mapped to its resource name to make the thrown message readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
