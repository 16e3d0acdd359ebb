/*
 * Binds the drug_plans_detail layout, a FrameLayout root holding one WebView, to typed fields.
 * inflate creates the view and passes it to bind. bind finds wvDrugPlansDetail by id beneath the
 * root and throws a NullPointerException naming that id if it is absent.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torretro.android.core.R;

public final class DrugPlansDetailBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final WebView wvDrugPlansDetail;

  private DrugPlansDetailBinding(@NonNull FrameLayout rootView,
      @NonNull WebView wvDrugPlansDetail) {
    this.rootView = rootView;
    this.wvDrugPlansDetail = wvDrugPlansDetail;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DrugPlansDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DrugPlansDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false makes inflate return the FrameLayout itself for bind; with attachToParent true, parent
    // must be non-null for addView.
    View root = inflater.inflate(R.layout.drug_plans_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DrugPlansDetailBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.wvDrugPlansDetail;
      WebView wvDrugPlansDetail = ViewBindings.findChildViewById(rootView, id);
      if (wvDrugPlansDetail == null) {
        break missingId;
      }

      // The root is cast to FrameLayout, so a layout with any other root type fails here with
      // ClassCastException.
      return new DrugPlansDetailBinding((FrameLayout) rootView, wvDrugPlansDetail);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
