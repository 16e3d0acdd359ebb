/*
 * Gives typed access to the list_item_delete_with_drag layout: the dragIcon and ivTrashIcon
 * ImageViews and the tvItemText TextView under a LinearLayout root. Inflation leaves the view
 * detached unless attachToParent is set and then calls bind, which looks the three up in that
 * order. All three must exist; the first one missing ends the lookups and is named in a
 * NullPointerException.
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

public final class ListItemDeleteWithDragBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView dragIcon;

  @NonNull
  public final ImageView ivTrashIcon;

  @NonNull
  public final TextView tvItemText;

  private ListItemDeleteWithDragBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView dragIcon, @NonNull ImageView ivTrashIcon, @NonNull TextView tvItemText) {
    this.rootView = rootView;
    this.dragIcon = dragIcon;
    this.ivTrashIcon = ivTrashIcon;
    this.tvItemText = tvItemText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemDeleteWithDragBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to passing a null parent and false, so the view is unattached and has no
    // parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemDeleteWithDragBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.list_item_delete_with_drag, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemDeleteWithDragBinding bind(@NonNull View rootView) {
    int id;
    // Each break leaves id on the lookup that returned null; with dragIcon missing, id is
    // R.id.dragIcon and the other two are never looked up.
    missingId: {
      id = R.id.dragIcon;
      ImageView dragIcon = ViewBindings.findChildViewById(rootView, id);
      if (dragIcon == null) {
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

      // The root is cast to LinearLayout, which throws ClassCastException for any other root type.
      return new ListItemDeleteWithDragBinding((LinearLayout) rootView, dragIcon, ivTrashIcon,
          tvItemText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
