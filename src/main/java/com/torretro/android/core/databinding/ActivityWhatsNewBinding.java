/*
 * Exposes the activity_whats_new layout through a typed binding whose only view is the root
 * ConstraintLayout, reachable both through getRoot and through outerContainer. inflate hands the
 * new view to bind. bind rejects null and casts the view, so a root of any other type fails there
 * with a ClassCastException.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.torretro.android.core.R;

public final class ActivityWhatsNewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout outerContainer;

  private ActivityWhatsNewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout outerContainer) {
    this.rootView = rootView;
    this.outerContainer = outerContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWhatsNewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWhatsNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the inflater still uses parent for layout params but returns the new
    // view itself, which bind needs; attaching is done by hand below.
    View root = inflater.inflate(R.layout.activity_whats_new, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWhatsNewBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    ConstraintLayout outerContainer = (ConstraintLayout) rootView;

    return new ActivityWhatsNewBinding((ConstraintLayout) rootView, outerContainer);
  }
}
