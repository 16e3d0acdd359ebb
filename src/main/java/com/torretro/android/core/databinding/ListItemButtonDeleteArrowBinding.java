/*
 * Gives typed access to the list_item_button_delete_arrow layout: two ImageViews and a TextView
 * under a LinearLayout root. Inflation leaves the view detached unless attachToParent is set, then
 * bind looks up ivRightArrow, ivTrashIcon and tvItemText in that order and builds the object only
 * when all three are found.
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

public final class ListItemButtonDeleteArrowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivRightArrow;

  @NonNull
  public final ImageView ivTrashIcon;

  @NonNull
  public final TextView tvItemText;

  private ListItemButtonDeleteArrowBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivRightArrow, @NonNull ImageView ivTrashIcon,
      @NonNull TextView tvItemText) {
    this.rootView = rootView;
    this.ivRightArrow = ivRightArrow;
    this.ivTrashIcon = ivTrashIcon;
    this.tvItemText = tvItemText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemButtonDeleteArrowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemButtonDeleteArrowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated with attach false so the returned view is the layout root that bind expects;
    // attaching, if asked, happens with addView afterwards.
    View root = inflater.inflate(R.layout.list_item_button_delete_arrow, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemButtonDeleteArrowBinding bind(@NonNull View rootView) {
    int id;
    // Any null lookup breaks here with id still set to that view's id; for example, a missing
    // tvItemText leaves id as R.id.tvItemText after the two image lookups succeeded.
    missingId: {
      id = R.id.ivRightArrow;
      ImageView ivRightArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivRightArrow == null) {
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

      return new ListItemButtonDeleteArrowBinding((LinearLayout) rootView, ivRightArrow, ivTrashIcon,
          tvItemText);
    }
    // Reached only through a break; getResourceName turns the int id into a readable name for the
    // NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
