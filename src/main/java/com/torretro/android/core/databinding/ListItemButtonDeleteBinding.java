/*
 * Gives typed access to the list_item_button_delete layout: an ImageView and a TextView under a
 * LinearLayout root. bind looks up ivTrashIcon and then tvItemText, and throws
 * NullPointerException naming the first id it cannot find; both inflate overloads end in bind.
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

public final class ListItemButtonDeleteBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivTrashIcon;

  @NonNull
  public final TextView tvItemText;

  private ListItemButtonDeleteBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivTrashIcon, @NonNull TextView tvItemText) {
    this.rootView = rootView;
    this.ivTrashIcon = ivTrashIcon;
    this.tvItemText = tvItemText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemButtonDeleteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemButtonDeleteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout params here since attach is false; the view is
    // added to it only when attachToParent is true.
    View root = inflater.inflate(R.layout.list_item_button_delete, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemButtonDeleteBinding bind(@NonNull View rootView) {
    int id;
    // Breaking out of this block keeps id equal to the failed lookup, so the message names
    // ivTrashIcon if both views are missing.
    missingId: {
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

      // A root that is not a LinearLayout makes this cast throw ClassCastException.
      return new ListItemButtonDeleteBinding((LinearLayout) rootView, ivTrashIcon, tvItemText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
