/*
 * Binds one drug_plan_therapeutic_alt_row layout, a LinearLayout root exposed as LinearLayout01,
 * to two nested LinearLayouts and three text views found beneath it. inflate creates the row and
 * passes it to bind. bind casts the root, searches for the other five views by id in a fixed
 * order, and builds the binding only when all are found. A missing view stops binding at that
 * point with a NullPointerException naming its resource id.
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

public final class DrugPlanTherapeuticAltRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout LinearLayout01;

  @NonNull
  public final LinearLayout LinearLayout02;

  @NonNull
  public final LinearLayout LinearLayout03;

  @NonNull
  public final TextView tvBrandName;

  @NonNull
  public final TextView tvCoverage;

  @NonNull
  public final TextView tvDrugName;

  private DrugPlanTherapeuticAltRowBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout LinearLayout01, @NonNull LinearLayout LinearLayout02,
      @NonNull LinearLayout LinearLayout03, @NonNull TextView tvBrandName,
      @NonNull TextView tvCoverage, @NonNull TextView tvDrugName) {
    this.rootView = rootView;
    this.LinearLayout01 = LinearLayout01;
    this.LinearLayout02 = LinearLayout02;
    this.LinearLayout03 = LinearLayout03;
    this.tvBrandName = tvBrandName;
    this.tvCoverage = tvCoverage;
    this.tvDrugName = tvDrugName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DrugPlanTherapeuticAltRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DrugPlanTherapeuticAltRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false returns the row itself instead of parent, so bind receives the LinearLayout; parent
    // still supplies layout params.
    View root = inflater.inflate(R.layout.drug_plan_therapeutic_alt_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DrugPlanTherapeuticAltRowBinding bind(@NonNull View rootView) {
    // id tracks the view being searched so that the failure path below can name it.
    int id;
    missingId: {
      // The root and LinearLayout01 are the same object; the cast throws ClassCastException if the
      // row root is of another type.
      LinearLayout LinearLayout01 = (LinearLayout) rootView;

      // Search order decides what is reported. With LinearLayout03 and tvCoverage both absent, id
      // stops at R.id.LinearLayout03 and tvCoverage is never searched.
      id = R.id.LinearLayout02;
      LinearLayout LinearLayout02 = ViewBindings.findChildViewById(rootView, id);
      if (LinearLayout02 == null) {
        break missingId;
      }

      id = R.id.LinearLayout03;
      LinearLayout LinearLayout03 = ViewBindings.findChildViewById(rootView, id);
      if (LinearLayout03 == null) {
        break missingId;
      }

      id = R.id.tvBrandName;
      TextView tvBrandName = ViewBindings.findChildViewById(rootView, id);
      if (tvBrandName == null) {
        break missingId;
      }

      id = R.id.tvCoverage;
      TextView tvCoverage = ViewBindings.findChildViewById(rootView, id);
      if (tvCoverage == null) {
        break missingId;
      }

      id = R.id.tvDrugName;
      TextView tvDrugName = ViewBindings.findChildViewById(rootView, id);
      if (tvDrugName == null) {
        break missingId;
      }

      return new DrugPlanTherapeuticAltRowBinding((LinearLayout) rootView, LinearLayout01,
          LinearLayout02, LinearLayout03, tvBrandName, tvCoverage, tvDrugName);
    }
    // getResourceName maps the id back to its declared name so the exception text identifies the
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
