/*
 * Binds one drug_plan_chooser_row layout, a LinearLayout holding a check box, an image view and a
 * text view, to typed fields. bind finds the three children by id in that order. It builds the
 * binding only if each is found; otherwise it throws a NullPointerException naming the first
 * missing id.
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

public final class DrugPlanChooserRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox cbCheckBox;

  @NonNull
  public final ImageView ivDragHandle;

  @NonNull
  public final TextView tvItemText;

  private DrugPlanChooserRowBinding(@NonNull LinearLayout rootView, @NonNull CheckBox cbCheckBox,
      @NonNull ImageView ivDragHandle, @NonNull TextView tvItemText) {
    this.rootView = rootView;
    this.cbCheckBox = cbCheckBox;
    this.ivDragHandle = ivDragHandle;
    this.tvItemText = tvItemText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DrugPlanChooserRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DrugPlanChooserRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the row root itself, so bind receives the
    // LinearLayout; set attachToParent only with a non-null parent.
    View root = inflater.inflate(R.layout.drug_plan_chooser_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DrugPlanChooserRowBinding bind(@NonNull View rootView) {
    // id holds whichever id is being searched, so a break leaves it on the first missing view. For
    // example, it is R.id.ivDragHandle if the check box was found but the image was not.
    int id;
    missingId: {
      id = R.id.cbCheckBox;
      CheckBox cbCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (cbCheckBox == null) {
        break missingId;
      }

      id = R.id.ivDragHandle;
      ImageView ivDragHandle = ViewBindings.findChildViewById(rootView, id);
      if (ivDragHandle == null) {
        break missingId;
      }

      id = R.id.tvItemText;
      TextView tvItemText = ViewBindings.findChildViewById(rootView, id);
      if (tvItemText == null) {
        break missingId;
      }

      // The cast assumes the row root is a LinearLayout; any other root type throws
      // ClassCastException here.
      return new DrugPlanChooserRowBinding((LinearLayout) rootView, cbCheckBox, ivDragHandle,
          tvItemText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
