/*
 * Binds the drug_plan_chooser layout to ten typed views; its LinearLayout root also serves as the
 * LinearLayout01 field. inflate creates the hierarchy and passes it to bind. bind takes the root
 * directly, finds the other nine views by id, and throws a NullPointerException naming the first
 * missing id. newList is typed as the project's TouchInterceptor class, so the view under new_list
 * must be of that class.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torretro.android.core.R;
import com.torretro.android.core.TouchInterceptor;

public final class DrugPlanChooserBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout LinearLayout01;

  @NonNull
  public final LinearLayout LinearLayout02;

  @NonNull
  public final LinearLayout LinearLayout03;

  @NonNull
  public final Button btnDelete;

  @NonNull
  public final Button btnEdit;

  @NonNull
  public final Button btnSearch;

  @NonNull
  public final TouchInterceptor newList;

  @NonNull
  public final Spinner spnPlanType;

  @NonNull
  public final Spinner spnState;

  @NonNull
  public final TextView tvMessage;

  private DrugPlanChooserBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout LinearLayout01, @NonNull LinearLayout LinearLayout02,
      @NonNull LinearLayout LinearLayout03, @NonNull Button btnDelete, @NonNull Button btnEdit,
      @NonNull Button btnSearch, @NonNull TouchInterceptor newList, @NonNull Spinner spnPlanType,
      @NonNull Spinner spnState, @NonNull TextView tvMessage) {
    this.rootView = rootView;
    this.LinearLayout01 = LinearLayout01;
    this.LinearLayout02 = LinearLayout02;
    this.LinearLayout03 = LinearLayout03;
    this.btnDelete = btnDelete;
    this.btnEdit = btnEdit;
    this.btnSearch = btnSearch;
    this.newList = newList;
    this.spnPlanType = spnPlanType;
    this.spnState = spnState;
    this.tvMessage = tvMessage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DrugPlanChooserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DrugPlanChooserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view as the LinearLayout root that bind expects; parent only
    // supplies layout params unless attachToParent adds the view below.
    View root = inflater.inflate(R.layout.drug_plan_chooser, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DrugPlanChooserBinding bind(@NonNull View rootView) {
    // id is set before each search, so a break leaves the failing id in it for the message below.
    int id;
    missingId: {
      // The root itself serves as LinearLayout01, so it is cast rather than searched for. The cast
      // also throws ClassCastException if the root is not a LinearLayout.
      LinearLayout LinearLayout01 = (LinearLayout) rootView;

      // Searches start at LinearLayout02. For example, if spnState were absent, id would be
      // R.id.spnState on break and the message would carry its resource name.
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

      id = R.id.btnDelete;
      Button btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.btnEdit;
      Button btnEdit = ViewBindings.findChildViewById(rootView, id);
      if (btnEdit == null) {
        break missingId;
      }

      id = R.id.btnSearch;
      Button btnSearch = ViewBindings.findChildViewById(rootView, id);
      if (btnSearch == null) {
        break missingId;
      }

      id = R.id.new_list;
      // The unchecked generic result is cast to TouchInterceptor here, so a new_list view of
      // another class fails with ClassCastException rather than the missing-id error.
      TouchInterceptor newList = ViewBindings.findChildViewById(rootView, id);
      if (newList == null) {
        break missingId;
      }

      id = R.id.spnPlanType;
      Spinner spnPlanType = ViewBindings.findChildViewById(rootView, id);
      if (spnPlanType == null) {
        break missingId;
      }

      id = R.id.spnState;
      Spinner spnState = ViewBindings.findChildViewById(rootView, id);
      if (spnState == null) {
        break missingId;
      }

      id = R.id.tvMessage;
      TextView tvMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvMessage == null) {
        break missingId;
      }

      // Reached only when all nine searches found their views; rootView and LinearLayout01 are
      // passed as the same object.
      return new DrugPlanChooserBinding((LinearLayout) rootView, LinearLayout01, LinearLayout02,
          LinearLayout03, btnDelete, btnEdit, btnSearch, newList, spnPlanType, spnState, tvMessage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
