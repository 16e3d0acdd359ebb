/*
 * Binds the small_listview_row layout, a LinearLayout row holding a checkmark image and a text
 * view. inflate creates the row and passes it to bind. bind casts the root, resolves the two
 * children by id and throws NullPointerException naming the first one it cannot find.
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

public final class SmallListviewRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * This is the same object as rootView, because bind fills it by casting the root rather than by
   * looking it up.
   */
  @NonNull
  public final LinearLayout LinearLayout01;

  @NonNull
  public final ImageView interactCheckmark;

  @NonNull
  public final TextView tvItemText;

  private SmallListviewRowBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout LinearLayout01, @NonNull ImageView interactCheckmark,
      @NonNull TextView tvItemText) {
    this.rootView = rootView;
    this.LinearLayout01 = LinearLayout01;
    this.interactCheckmark = interactCheckmark;
    this.tvItemText = tvItemText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SmallListviewRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SmallListviewRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The row is inflated unattached so parent only provides layout params; with attachToParent
    // true, parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.small_listview_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SmallListviewRowBinding bind(@NonNull View rootView) {
    // This cast runs before any lookup, so a root of another type fails with ClassCastException
    // even when both children exist; the later cast of the same object then cannot fail.
    LinearLayout LinearLayout01 = (LinearLayout) rootView;

    int id;
    // If interact_checkmark is present but tvItemText is absent, id still holds R.id.tvItemText on
    // leaving the block, and that name goes into the message.
    missingId: {
      id = R.id.interact_checkmark;
      ImageView interactCheckmark = ViewBindings.findChildViewById(rootView, id);
      if (interactCheckmark == null) {
        break missingId;
      }

      id = R.id.tvItemText;
      TextView tvItemText = ViewBindings.findChildViewById(rootView, id);
      if (tvItemText == null) {
        break missingId;
      }

      return new SmallListviewRowBinding((LinearLayout) rootView, LinearLayout01, interactCheckmark,
          tvItemText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
