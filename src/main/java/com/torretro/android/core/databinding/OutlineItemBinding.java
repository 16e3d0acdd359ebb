/*
 * Binds the outline_item layout, a LinearLayout holding a border view, a separator view and a text
 * view, to typed fields. inflate builds the tree from R.layout.outline_item and passes the root to
 * bind. bind finds the three children in order and throws a NullPointerException naming the first
 * id with no view, so a returned binding always has all three set.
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

public final class OutlineItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as a plain View, so only the base View API is available through this field.
   */
  @NonNull
  public final View outlineItemBorder;

  @NonNull
  public final View outlineItemSeparator;

  @NonNull
  public final TextView outlineItemText;

  private OutlineItemBinding(@NonNull LinearLayout rootView, @NonNull View outlineItemBorder,
      @NonNull View outlineItemSeparator, @NonNull TextView outlineItemText) {
    this.rootView = rootView;
    this.outlineItemBorder = outlineItemBorder;
    this.outlineItemSeparator = outlineItemSeparator;
    this.outlineItemText = outlineItemText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OutlineItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OutlineItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so bind receives the layout root; a true attachToParent needs a
    // non-null parent for addView.
    View root = inflater.inflate(R.layout.outline_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OutlineItemBinding bind(@NonNull View rootView) {
    int id;
    // Any lookup that returns null breaks out here with id still set to that lookup's id, which
    // the throw after the block reports.
    missingId: {
      id = R.id.outlineItemBorder;
      View outlineItemBorder = ViewBindings.findChildViewById(rootView, id);
      if (outlineItemBorder == null) {
        break missingId;
      }

      id = R.id.outlineItemSeparator;
      View outlineItemSeparator = ViewBindings.findChildViewById(rootView, id);
      if (outlineItemSeparator == null) {
        break missingId;
      }

      id = R.id.outlineItemText;
      TextView outlineItemText = ViewBindings.findChildViewById(rootView, id);
      if (outlineItemText == null) {
        break missingId;
      }

      return new OutlineItemBinding((LinearLayout) rootView, outlineItemBorder, outlineItemSeparator,
          outlineItemText);
    }
    // Example: if outlineItemSeparator is missing, the border lookup passes, the separator lookup
    // breaks, and the message ends with a name of the form package:id/outlineItemSeparator.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
