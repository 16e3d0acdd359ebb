/*
 * Binds the small_listview_icon_row layout, a LinearLayout row with a checkbox, two image views, a
 * text view and an included progress section. inflate builds the row and passes it to bind. bind
 * resolves the children by id in a fixed order and wraps the progress section in its own
 * UpdateProgressLayoutBinding, so a failed bind can come from either class. The result keeps the
 * nested binding rather than the raw view, so callers reach the progress bar and its texts through
 * that object.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torretro.android.core.R;

public final class SmallListviewIconRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox cbDelete;

  @NonNull
  public final ImageView ivBrandingLogo;

  @NonNull
  public final ImageView ivDragHandle;

  /**
   * Nested binding for the child with id progressLayout; its own fields reach the progress bar and
   * the two text views inside that section.
   */
  @NonNull
  public final UpdateProgressLayoutBinding progressLayout;

  @NonNull
  public final TextView tvItemText;

  private SmallListviewIconRowBinding(@NonNull LinearLayout rootView, @NonNull CheckBox cbDelete,
      @NonNull ImageView ivBrandingLogo, @NonNull ImageView ivDragHandle,
      @NonNull UpdateProgressLayoutBinding progressLayout, @NonNull TextView tvItemText) {
    this.rootView = rootView;
    this.cbDelete = cbDelete;
    this.ivBrandingLogo = ivBrandingLogo;
    this.ivDragHandle = ivDragHandle;
    this.progressLayout = progressLayout;
    this.tvItemText = tvItemText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SmallListviewIconRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SmallListviewIconRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets parent shape the root's layout params without
    // adding it; attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.small_listview_icon_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SmallListviewIconRowBinding bind(@NonNull View rootView) {
    int id;
    // id is set before every lookup so the shared exception after the block reports whichever view
    // was missing first, in the order cbDelete, ivBrandingLogo, ivDragHandle, progressLayout,
    // tvItemText.
    missingId: {
      id = R.id.cbDelete;
      CheckBox cbDelete = ViewBindings.findChildViewById(rootView, id);
      if (cbDelete == null) {
        break missingId;
      }

      id = R.id.ivBrandingLogo;
      ImageView ivBrandingLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivBrandingLogo == null) {
        break missingId;
      }

      id = R.id.ivDragHandle;
      ImageView ivDragHandle = ViewBindings.findChildViewById(rootView, id);
      if (ivDragHandle == null) {
        break missingId;
      }

      id = R.id.progressLayout;
      View progressLayout = ViewBindings.findChildViewById(rootView, id);
      if (progressLayout == null) {
        break missingId;
      }
      // The included layout is bound before tvItemText is checked, so if the section lacks one of
      // its own children, UpdateProgressLayoutBinding.bind throws with that child's name and a
      // missing tvItemText is not reported.
      UpdateProgressLayoutBinding binding_progressLayout = UpdateProgressLayoutBinding.bind(progressLayout);

      id = R.id.tvItemText;
      TextView tvItemText = ViewBindings.findChildViewById(rootView, id);
      if (tvItemText == null) {
        break missingId;
      }

      return new SmallListviewIconRowBinding((LinearLayout) rootView, cbDelete, ivBrandingLogo,
          ivDragHandle, binding_progressLayout, tvItemText);
    }
    // getResourceName turns the numeric id into its full resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
