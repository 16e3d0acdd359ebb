/*
 * Wraps the inflated bottom_sheet_theme layout, exposing its root LinearLayout, a title TextView
 * and four option TextViews. Either inflate overload produces the view tree and calls bind. bind
 * confirms each of the five ids under that root before building the binding, so callers may use
 * every field without null checks. The binding holds references only; applying a chosen theme is
 * not done here.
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

public final class BottomSheetThemeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView bottomSheetTitle;

  /**
   * R.id.option_cancel is also used by the monograph sheet. bind searches only under the root it
   * is given, so the same id in another inflated layout does not interfere.
   */
  @NonNull
  public final TextView optionCancel;

  @NonNull
  public final TextView optionDarkMode;

  @NonNull
  public final TextView optionLightMode;

  @NonNull
  public final TextView optionSystemAppearance;

  private BottomSheetThemeBinding(@NonNull LinearLayout rootView, @NonNull TextView bottomSheetTitle,
      @NonNull TextView optionCancel, @NonNull TextView optionDarkMode,
      @NonNull TextView optionLightMode, @NonNull TextView optionSystemAppearance) {
    this.rootView = rootView;
    this.bottomSheetTitle = bottomSheetTitle;
    this.optionCancel = optionCancel;
    this.optionDarkMode = optionDarkMode;
    this.optionLightMode = optionLightMode;
    this.optionSystemAppearance = optionSystemAppearance;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetThemeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetThemeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false to inflate keeps the returned view as this layout's root. The parent, if any,
    // only supplies layout params until the addView call below.
    View root = inflater.inflate(R.layout.bottom_sheet_theme, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetThemeBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      // Title, cancel, dark, light and system appearance are checked in that order; the first
      // absent one stops the block, and the later ids are not looked up.
      id = R.id.bottom_sheet_title;
      TextView bottomSheetTitle = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetTitle == null) {
        break missingId;
      }

      id = R.id.option_cancel;
      TextView optionCancel = ViewBindings.findChildViewById(rootView, id);
      if (optionCancel == null) {
        break missingId;
      }

      id = R.id.option_dark_mode;
      TextView optionDarkMode = ViewBindings.findChildViewById(rootView, id);
      if (optionDarkMode == null) {
        break missingId;
      }

      id = R.id.option_light_mode;
      TextView optionLightMode = ViewBindings.findChildViewById(rootView, id);
      if (optionLightMode == null) {
        break missingId;
      }

      id = R.id.option_system_appearance;
      TextView optionSystemAppearance = ViewBindings.findChildViewById(rootView, id);
      if (optionSystemAppearance == null) {
        break missingId;
      }

      // The root must be a LinearLayout; a different type causes ClassCastException only after all
      // five views were found.
      return new BottomSheetThemeBinding((LinearLayout) rootView, bottomSheetTitle, optionCancel,
          optionDarkMode, optionLightMode, optionSystemAppearance);
    }
    // For example, if option_light_mode is missing, id was last set to R.id.option_light_mode, so
    // the exception names that resource and not option_system_appearance.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
