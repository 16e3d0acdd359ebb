/*
 * Binds the ivcompatdb_select_dialog layout: a LinearLayout root with a helper TextView, a
 * RadioGroup and two RadioButtons. Both inflate overloads build the tree and pass it to bind,
 * which fetches the four views in a fixed order and creates the binding only when all are present.
 * It exposes both the group and each button, so callers can read the checked state from either.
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

public final class IvcompatdbSelectDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView ivcompatDbChoiceOnetimeHelper;

  @NonNull
  public final RadioGroup ivcompatRadioGroup;

  @NonNull
  public final RadioButton ivcompatRadioGroupKing;

  @NonNull
  public final RadioButton ivcompatRadioGroupTrissel;

  private IvcompatdbSelectDialogBinding(@NonNull LinearLayout rootView,
      @NonNull TextView ivcompatDbChoiceOnetimeHelper, @NonNull RadioGroup ivcompatRadioGroup,
      @NonNull RadioButton ivcompatRadioGroupKing,
      @NonNull RadioButton ivcompatRadioGroupTrissel) {
    this.rootView = rootView;
    this.ivcompatDbChoiceOnetimeHelper = ivcompatDbChoiceOnetimeHelper;
    this.ivcompatRadioGroup = ivcompatRadioGroup;
    this.ivcompatRadioGroupKing = ivcompatRadioGroupKing;
    this.ivcompatRadioGroupTrissel = ivcompatRadioGroupTrissel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IvcompatdbSelectDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IvcompatdbSelectDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A non-null parent only provides layout params here; attaching is done separately and needs
    // parent non-null.
    View root = inflater.inflate(R.layout.ivcompatdb_select_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IvcompatdbSelectDialogBinding bind(@NonNull View rootView) {
    // On the first missing child view, break out and report its id.
    int id;
    missingId: {
      // The helper text is checked first, so if it and any later view are both missing the message
      // names this id.
      id = R.id.ivcompat_db_choice_onetime_helper;
      TextView ivcompatDbChoiceOnetimeHelper = ViewBindings.findChildViewById(rootView, id);
      if (ivcompatDbChoiceOnetimeHelper == null) {
        break missingId;
      }

      id = R.id.ivcompat_radio_group;
      RadioGroup ivcompatRadioGroup = ViewBindings.findChildViewById(rootView, id);
      if (ivcompatRadioGroup == null) {
        break missingId;
      }

      // The buttons are found from the root, not from ivcompatRadioGroup, so this lookup does not
      // rely on which parent holds them.
      id = R.id.ivcompat_radio_group_king;
      RadioButton ivcompatRadioGroupKing = ViewBindings.findChildViewById(rootView, id);
      if (ivcompatRadioGroupKing == null) {
        break missingId;
      }

      // The last lookup; id is reassigned first so a break reports ivcompat_radio_group_trissel.
      id = R.id.ivcompat_radio_group_trissel;
      RadioButton ivcompatRadioGroupTrissel = ViewBindings.findChildViewById(rootView, id);
      if (ivcompatRadioGroupTrissel == null) {
        break missingId;
      }

      // The root is cast only after all four lookups succeed; a non-LinearLayout root then throws
      // ClassCastException.
      return new IvcompatdbSelectDialogBinding((LinearLayout) rootView, ivcompatDbChoiceOnetimeHelper,
          ivcompatRadioGroup, ivcompatRadioGroupKing, ivcompatRadioGroupTrissel);
    }
    // The id left by the break is turned into its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
