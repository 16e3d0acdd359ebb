/*
 * Gives typed access to the list_two_line_item layout: two TextViews and the deleteButton and
 * dragIcon ImageViews under a ConstraintLayout root. Inflation keeps the view detached unless
 * attachToParent is set and then calls bind. bind looks up databaseLabel, deleteButton, dragIcon
 * and drugNameLabel in that order, builds the object only when all four are found, and otherwise
 * throws NullPointerException naming the first missing id.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torretro.android.core.R;

public final class ListTwoLineItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView databaseLabel;

  @NonNull
  public final ImageView deleteButton;

  @NonNull
  public final ImageView dragIcon;

  @NonNull
  public final TextView drugNameLabel;

  private ListTwoLineItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView databaseLabel, @NonNull ImageView deleteButton,
      @NonNull ImageView dragIcon, @NonNull TextView drugNameLabel) {
    this.rootView = rootView;
    this.databaseLabel = databaseLabel;
    this.deleteButton = deleteButton;
    this.dragIcon = dragIcon;
    this.drugNameLabel = drugNameLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListTwoLineItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListTwoLineItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach false so bind gets the layout root itself; the parent, if any, is used
    // for layout params and gets the view only when attachToParent is true.
    View root = inflater.inflate(R.layout.list_two_line_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListTwoLineItemBinding bind(@NonNull View rootView) {
    int id;
    // A break keeps id at the failed lookup: if deleteButton is absent, id is R.id.deleteButton
    // and the message names it, while dragIcon and drugNameLabel are never checked.
    missingId: {
      id = R.id.databaseLabel;
      TextView databaseLabel = ViewBindings.findChildViewById(rootView, id);
      if (databaseLabel == null) {
        break missingId;
      }

      id = R.id.deleteButton;
      ImageView deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.dragIcon;
      ImageView dragIcon = ViewBindings.findChildViewById(rootView, id);
      if (dragIcon == null) {
        break missingId;
      }

      id = R.id.drugNameLabel;
      TextView drugNameLabel = ViewBindings.findChildViewById(rootView, id);
      if (drugNameLabel == null) {
        break missingId;
      }

      // Requires a ConstraintLayout root; other root types make this cast throw
      // ClassCastException.
      return new ListTwoLineItemBinding((ConstraintLayout) rootView, databaseLabel, deleteButton,
          dragIcon, drugNameLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
