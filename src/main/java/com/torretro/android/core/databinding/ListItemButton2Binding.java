/*
 * Gives typed access to the list_item_button_2 layout: two TextViews and two ImageViews under a
 * LinearLayout root. Inflation keeps the view detached unless attachToParent is set and then calls
 * bind, which finds databaseLabel, ivEditIcon, ivTrashIcon and tvItemText in that order. The
 * object is built only when all four are found; otherwise the first missing id is reported by
 * resource name in a NullPointerException.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torretro.android.core.R;

public final class ListItemButton2Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView databaseLabel;

  @NonNull
  public final ImageView ivEditIcon;

  @NonNull
  public final ImageView ivTrashIcon;

  @NonNull
  public final TextView tvItemText;

  private ListItemButton2Binding(@NonNull LinearLayout rootView, @NonNull TextView databaseLabel,
      @NonNull ImageView ivEditIcon, @NonNull ImageView ivTrashIcon,
      @NonNull TextView tvItemText) {
    this.rootView = rootView;
    this.databaseLabel = databaseLabel;
    this.ivEditIcon = ivEditIcon;
    this.ivTrashIcon = ivTrashIcon;
    this.tvItemText = tvItemText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemButton2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemButton2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.list_item_button_2, parent, false);
    if (attachToParent) {
      // Added by hand because inflate was told not to attach; a true attachToParent with a null
      // parent throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemButton2Binding bind(@NonNull View rootView) {
    int id;
    // The break jumps past the return with id still naming the view just looked up, e.g.
    // R.id.ivTrashIcon when only that one is absent.
    missingId: {
      id = R.id.databaseLabel;
      TextView databaseLabel = ViewBindings.findChildViewById(rootView, id);
      if (databaseLabel == null) {
        break missingId;
      }

      id = R.id.ivEditIcon;
      ImageView ivEditIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivEditIcon == null) {
        break missingId;
      }

      id = R.id.ivTrashIcon;
      ImageView ivTrashIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivTrashIcon == null) {
        break missingId;
      }

      id = R.id.tvItemText;
      TextView tvItemText = ViewBindings.findChildViewById(rootView, id);
      if (tvItemText == null) {
        break missingId;
      }

      // The root must be a LinearLayout or this cast throws ClassCastException.
      return new ListItemButton2Binding((LinearLayout) rootView, databaseLabel, ivEditIcon,
          ivTrashIcon, tvItemText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
