/*
 * Wraps a layout whose root is a LinearLayout and that binds no child views, so the object only
 * gives typed access to that root through getRoot. inflate builds it from
 * R.layout.logo_appinfo_qnf and passes it to bind, which checks for null and then casts.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.torretro.android.core.R;

public final class LogoAppinfoQnfBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private LogoAppinfoQnfBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LogoAppinfoQnfBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LogoAppinfoQnfBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is fixed to false; the view is added below, which requires a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.logo_appinfo_qnf, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LogoAppinfoQnfBinding bind(@NonNull View rootView) {
    // This explicit check runs despite the @NonNull annotation, so a caller that passes null fails
    // here with the message rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the root is not a LinearLayout.
    return new LogoAppinfoQnfBinding((LinearLayout) rootView);
  }
}
