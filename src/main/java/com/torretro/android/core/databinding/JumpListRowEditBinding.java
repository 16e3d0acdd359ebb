/*
 * Binds the views of the jump_list_row_edit layout, whose LinearLayout root holds a
 * RelativeLayout, an ImageView, a Switch and two TextViews. Callers either inflate the layout
 * through an inflate overload or pass an already inflated root to bind, and both paths end in
 * bind. bind looks up every child by id and fails on the first one absent. The returned object
 * only holds view references and keeps no other state.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torretro.android.core.R;

public final class JumpListRowEditBinding implements ViewBinding {
  /**
   * Kept private and handed out through getRoot, typed as the root's class so callers get a
   * LinearLayout without casting.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RelativeLayout RelativeLayout1;

  @NonNull
  public final ImageView dragIcon;

  @NonNull
  public final Switch toggle;

  @NonNull
  public final TextView tvHide;

  @NonNull
  public final TextView tvJumpRawTitle;

  private JumpListRowEditBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout RelativeLayout1, @NonNull ImageView dragIcon,
      @NonNull Switch toggle, @NonNull TextView tvHide, @NonNull TextView tvJumpRawTitle) {
    this.rootView = rootView;
    this.RelativeLayout1 = RelativeLayout1;
    this.dragIcon = dragIcon;
    this.toggle = toggle;
    this.tvHide = tvHide;
    this.tvJumpRawTitle = tvJumpRawTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static JumpListRowEditBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has nothing to build layout params from, so the root's own
    // layout attributes wait until the view is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static JumpListRowEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns the inflated root rather than the parent;
    // attaching happens below when asked, and then parent must be non-null.
    View root = inflater.inflate(R.layout.jump_list_row_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static JumpListRowEditBinding bind(@NonNull View rootView) {
    // id always holds the view being looked up, so a missing one can be named in the error.
    int id;
    missingId: {
      id = R.id.RelativeLayout1;
      RelativeLayout RelativeLayout1 = ViewBindings.findChildViewById(rootView, id);
      if (RelativeLayout1 == null) {
        break missingId;
      }

      id = R.id.dragIcon;
      ImageView dragIcon = ViewBindings.findChildViewById(rootView, id);
      if (dragIcon == null) {
        break missingId;
      }

      id = R.id.toggle;
      Switch toggle = ViewBindings.findChildViewById(rootView, id);
      if (toggle == null) {
        break missingId;
      }

      id = R.id.tvHide;
      TextView tvHide = ViewBindings.findChildViewById(rootView, id);
      if (tvHide == null) {
        break missingId;
      }

      id = R.id.tv_jump_raw_title;
      TextView tvJumpRawTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvJumpRawTitle == null) {
        break missingId;
      }

      // The cast runs only after every lookup succeeds, so a root that is not a LinearLayout
      // throws ClassCastException instead of the missing-view error.
      return new JumpListRowEditBinding((LinearLayout) rootView, RelativeLayout1, dragIcon, toggle,
          tvHide, tvJumpRawTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
