/*
 * Binds the trissels_study_pair_row layout, a LinearLayout row whose children include another
 * LinearLayout, an icon and three text views. inflate builds the row and hands it to bind. bind
 * finds all five children by id in order and throws NullPointerException naming the first one that
 * is absent. Only then is the root cast, so a successful bind returns an object whose fields each
 * hold a distinct found view.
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

public final class TrisselsStudyPairRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Unlike the fields of the same name in the other bindings here, this one is found by id beneath
   * the root; ViewBindings.findChildViewById skips the view it is given, so this field is never
   * rootView.
   */
  @NonNull
  public final LinearLayout LinearLayout01;

  @NonNull
  public final ImageView ivAnalysisIcon;

  @NonNull
  public final TextView tvAnalysisFirst;

  @NonNull
  public final TextView tvAnalysisSecond;

  @NonNull
  public final TextView tvStudyNumber;

  private TrisselsStudyPairRowBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout LinearLayout01, @NonNull ImageView ivAnalysisIcon,
      @NonNull TextView tvAnalysisFirst, @NonNull TextView tvAnalysisSecond,
      @NonNull TextView tvStudyNumber) {
    this.rootView = rootView;
    this.LinearLayout01 = LinearLayout01;
    this.ivAnalysisIcon = ivAnalysisIcon;
    this.tvAnalysisFirst = tvAnalysisFirst;
    this.tvAnalysisSecond = tvAnalysisSecond;
    this.tvStudyNumber = tvStudyNumber;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TrisselsStudyPairRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TrisselsStudyPairRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The row is inflated unattached so parent supplies layout params; with attachToParent true a
    // null parent makes addView throw.
    View root = inflater.inflate(R.layout.trissels_study_pair_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TrisselsStudyPairRowBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Even if the root itself carries the id LinearLayout01, this lookup ignores it and needs a
      // descendant with that id, otherwise bind reports LinearLayout01 as missing.
      id = R.id.LinearLayout01;
      LinearLayout LinearLayout01 = ViewBindings.findChildViewById(rootView, id);
      if (LinearLayout01 == null) {
        break missingId;
      }

      id = R.id.ivAnalysisIcon;
      ImageView ivAnalysisIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivAnalysisIcon == null) {
        break missingId;
      }

      id = R.id.tvAnalysisFirst;
      TextView tvAnalysisFirst = ViewBindings.findChildViewById(rootView, id);
      if (tvAnalysisFirst == null) {
        break missingId;
      }

      id = R.id.tvAnalysisSecond;
      TextView tvAnalysisSecond = ViewBindings.findChildViewById(rootView, id);
      if (tvAnalysisSecond == null) {
        break missingId;
      }

      // tvStudyNumber is checked last, so it is only reported missing when the four earlier
      // children are all present.
      id = R.id.tvStudyNumber;
      TextView tvStudyNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvStudyNumber == null) {
        break missingId;
      }

      // The root cast comes after all lookups, so a wrongly typed root fails with
      // ClassCastException only once every child has been found.
      return new TrisselsStudyPairRowBinding((LinearLayout) rootView, LinearLayout01, ivAnalysisIcon,
          tvAnalysisFirst, tvAnalysisSecond, tvStudyNumber);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
