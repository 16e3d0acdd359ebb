/*
 * Wraps the inflated bottom_sheet_dataset_info layout so callers get its root LinearLayout, two
 * MaterialButtons and two TextViews as typed fields instead of looking each one up by id. Both
 * inflate overloads end in bind. bind resolves every required view once and only then calls the
 * private constructor, so a binding exists only when all four views were found. Callers keep the
 * returned object and read its fields; nothing here sets text or listeners.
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

import com.google.android.material.button.MaterialButton;
import com.torretro.android.core.R;

public final class BottomSheetDatasetInfoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton bottomSheetDatasetInfoClose;

  @NonNull
  public final TextView bottomSheetDatasetInfoDescription;

  @NonNull
  public final MaterialButton bottomSheetDatasetInfoDownload;

  @NonNull
  public final TextView bottomSheetDatasetInfoName;

  /**
   * Only bind reaches this constructor, and only after every lookup succeeded, so each final field
   * holds a non-null view for the binding's whole lifetime.
   */
  private BottomSheetDatasetInfoBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton bottomSheetDatasetInfoClose,
      @NonNull TextView bottomSheetDatasetInfoDescription,
      @NonNull MaterialButton bottomSheetDatasetInfoDownload,
      @NonNull TextView bottomSheetDatasetInfoName) {
    this.rootView = rootView;
    this.bottomSheetDatasetInfoClose = bottomSheetDatasetInfoClose;
    this.bottomSheetDatasetInfoDescription = bottomSheetDatasetInfoDescription;
    this.bottomSheetDatasetInfoDownload = bottomSheetDatasetInfoDownload;
    this.bottomSheetDatasetInfoName = bottomSheetDatasetInfoName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetDatasetInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no container to build layout params from, so layout_*
    // attributes on the sheet's root are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetDatasetInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so the parent only supplies layout params and the call returns
    // the layout's own root rather than the parent. Attaching happens separately below, which
    // means bind always receives that root. When attachToParent is true, parent must be non-null
    // or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.bottom_sheet_dataset_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetDatasetInfoBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.bottom_sheet_dataset_info_close;
      MaterialButton bottomSheetDatasetInfoClose = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetDatasetInfoClose == null) {
        break missingId;
      }

      id = R.id.bottom_sheet_dataset_info_description;
      TextView bottomSheetDatasetInfoDescription = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetDatasetInfoDescription == null) {
        break missingId;
      }

      id = R.id.bottom_sheet_dataset_info_download;
      MaterialButton bottomSheetDatasetInfoDownload = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetDatasetInfoDownload == null) {
        break missingId;
      }

      id = R.id.bottom_sheet_dataset_info_name;
      TextView bottomSheetDatasetInfoName = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetDatasetInfoName == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a LinearLayout; any other root type throws
      // ClassCastException here, after all four lookups have passed.
      return new BottomSheetDatasetInfoBinding((LinearLayout) rootView,
          bottomSheetDatasetInfoClose, bottomSheetDatasetInfoDescription,
          bottomSheetDatasetInfoDownload, bottomSheetDatasetInfoName);
    }
    // Only a break reaches this line, so id names the first missing view. For example, if the
    // download button is absent, close and description were already found, id is
    // R.id.bottom_sheet_dataset_info_download and the message ends with its resource name; name is
    // never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
