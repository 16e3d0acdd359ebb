/*
 * Wraps the inflated bottom_sheet_history_size layout, exposing its root LinearLayout, four
 * RadioButtons, their RadioGroup and a cancel TextView as typed fields. inflate builds the view
 * tree and passes its root to bind. bind looks up the six ids in a fixed order and fails with the
 * first one that is absent, so a returned binding always has every field set. The class reads no
 * state from the group and makes no choice between the options.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torretro.android.core.R;

public final class BottomSheetHistorySizeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The four option buttons are held apart from historyRadioGroup. bind checks only that each
   * button exists somewhere under the root, not that it sits inside the group.
   */
  @NonNull
  public final RadioButton historyOption10;

  @NonNull
  public final RadioButton historyOption100;

  @NonNull
  public final RadioButton historyOption250;

  @NonNull
  public final RadioButton historyOption50;

  @NonNull
  public final RadioGroup historyRadioGroup;

  @NonNull
  public final TextView historySheetCancel;

  private BottomSheetHistorySizeBinding(@NonNull LinearLayout rootView,
      @NonNull RadioButton historyOption10, @NonNull RadioButton historyOption100,
      @NonNull RadioButton historyOption250, @NonNull RadioButton historyOption50,
      @NonNull RadioGroup historyRadioGroup, @NonNull TextView historySheetCancel) {
    this.rootView = rootView;
    this.historyOption10 = historyOption10;
    this.historyOption100 = historyOption100;
    this.historyOption250 = historyOption250;
    this.historyOption50 = historyOption50;
    this.historyRadioGroup = historyRadioGroup;
    this.historySheetCancel = historySheetCancel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetHistorySizeBinding inflate(@NonNull LayoutInflater inflater) {
    // This overload is for sheets whose root needs no layout params from a container; it passes a
    // null parent and never attaches.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetHistorySizeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only shapes the root's layout params here. Adding to the parent is a
    // separate step, so a null parent with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.bottom_sheet_history_size, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetHistorySizeBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      // Lookups run in the order 10, 100, 250, 50, then the group, then cancel, and this order
      // decides which id is reported when several are missing. For example, if both
      // history_option_50 and history_sheet_cancel are absent, only history_option_50 is named.
      id = R.id.history_option_10;
      RadioButton historyOption10 = ViewBindings.findChildViewById(rootView, id);
      if (historyOption10 == null) {
        break missingId;
      }

      id = R.id.history_option_100;
      RadioButton historyOption100 = ViewBindings.findChildViewById(rootView, id);
      if (historyOption100 == null) {
        break missingId;
      }

      id = R.id.history_option_250;
      RadioButton historyOption250 = ViewBindings.findChildViewById(rootView, id);
      if (historyOption250 == null) {
        break missingId;
      }

      id = R.id.history_option_50;
      RadioButton historyOption50 = ViewBindings.findChildViewById(rootView, id);
      if (historyOption50 == null) {
        break missingId;
      }

      id = R.id.history_radio_group;
      RadioGroup historyRadioGroup = ViewBindings.findChildViewById(rootView, id);
      if (historyRadioGroup == null) {
        break missingId;
      }

      id = R.id.history_sheet_cancel;
      TextView historySheetCancel = ViewBindings.findChildViewById(rootView, id);
      if (historySheetCancel == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast to succeed; otherwise a ClassCastException
      // follows the six successful lookups.
      return new BottomSheetHistorySizeBinding((LinearLayout) rootView, historyOption10,
          historyOption100, historyOption250, historyOption50, historyRadioGroup,
          historySheetCancel);
    }
    // getResourceName turns the saved int id into its full resource name, which is more readable
    // than the raw number in the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
