/*
 * Binds the waiting layout, a LinearLayout holding a ProgressBar and a TextView, and exposes both
 * as public fields. Either inflate overload inflates the layout and calls bind. bind finds pb1
 * first and then tvStatus, and throws naming whichever is missing first.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torretro.android.core.R;

public final class WaitingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ProgressBar pb1;

  @NonNull
  public final TextView tvStatus;

  private WaitingBinding(@NonNull LinearLayout rootView, @NonNull ProgressBar pb1,
      @NonNull TextView tvStatus) {
    this.rootView = rootView;
    this.pb1 = pb1;
    this.tvStatus = tvStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WaitingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WaitingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Returns the inflated root itself, since attachToRoot is false. Attaching, when requested, is
    // done by addView just below and requires a non-null parent.
    View root = inflater.inflate(R.layout.waiting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WaitingBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.pb1;
      ProgressBar pb1 = ViewBindings.findChildViewById(rootView, id);
      if (pb1 == null) {
        break missingId;
      }

      id = R.id.tvStatus;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      // Both children were non-null, so the root is cast and wrapped here; a root that is not a
      // LinearLayout fails with ClassCastException.
      return new WaitingBinding((LinearLayout) rootView, pb1, tvStatus);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
