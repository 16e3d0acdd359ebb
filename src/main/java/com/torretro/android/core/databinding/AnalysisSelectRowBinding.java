/*
 * Binds one row of the analysis_select_row layout. inflate builds the row and passes its root to
 * bind, which finds the delete button and the item text by id and wraps them, with the root, in an
 * instance whose fields are final. If either child is absent, bind throws a NullPointerException
 * naming the first missing id, so callers never receive a partly filled binding.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torretro.android.core.R;

public final class AnalysisSelectRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnDelete;

  @NonNull
  public final TextView tvItemText;

  private AnalysisSelectRowBinding(@NonNull LinearLayout rootView, @NonNull Button btnDelete,
      @NonNull TextView tvItemText) {
    this.rootView = rootView;
    this.btnDelete = btnDelete;
    this.tvItemText = tvItemText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AnalysisSelectRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflate: with no parent nothing is added, and the row gets no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AnalysisSelectRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.analysis_select_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AnalysisSelectRowBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.btnDelete;
      Button btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.tvItemText;
      TextView tvItemText = ViewBindings.findChildViewById(rootView, id);
      if (tvItemText == null) {
        break missingId;
      }

      // The root is cast rather than looked up, and the cast fails with ClassCastException if the
      // row's top view is not a LinearLayout.
      return new AnalysisSelectRowBinding((LinearLayout) rootView, btnDelete, tvItemText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
