/*
 * Wraps custom_progress_dialog, whose whole layout is a single ProgressBar. bind has no children
 * to look up and exposes that one view both as the root and as the progress field.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.torretro.android.core.R;

public final class CustomProgressDialogBinding implements ViewBinding {
  @NonNull
  private final ProgressBar rootView;

  @NonNull
  public final ProgressBar progress;

  private CustomProgressDialogBinding(@NonNull ProgressBar rootView, @NonNull ProgressBar progress) {
    this.rootView = rootView;
    this.progress = progress;
  }

  @Override
  @NonNull
  public ProgressBar getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomProgressDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the ProgressBar is returned unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomProgressDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.custom_progress_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomProgressDialogBinding bind(@NonNull View rootView) {
    // bind does no child lookups that would dereference rootView, so this explicit check is what
    // makes a null root fail at once instead of producing a binding with null fields.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // progress and the root are the same object, and a root that is not a ProgressBar throws
    // ClassCastException.
    ProgressBar progress = (ProgressBar) rootView;
    return new CustomProgressDialogBinding((ProgressBar) rootView, progress);
  }
}
