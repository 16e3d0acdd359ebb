/*
 * Binds the update_progress_layout layout, a LinearLayout holding a ProgressBar and two
 * AutoResizeTextViews. It can be used on its own through inflate, or through bind on a view
 * already inside another layout, as SmallListviewIconRowBinding does for its progressLayout child.
 * bind resolves the three children in order and fails on the first one that is missing.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torretro.android.core.R;
import com.torretro.android.core.ui.AutoResizeTextView;

public final class UpdateProgressLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ProgressBar updateProgressBar;

  @NonNull
  public final AutoResizeTextView updateStatusTextView;

  @NonNull
  public final AutoResizeTextView updateTitleTextView;

  private UpdateProgressLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull ProgressBar updateProgressBar,
      @NonNull AutoResizeTextView updateStatusTextView,
      @NonNull AutoResizeTextView updateTitleTextView) {
    this.rootView = rootView;
    this.updateProgressBar = updateProgressBar;
    this.updateStatusTextView = updateStatusTextView;
    this.updateTitleTextView = updateTitleTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UpdateProgressLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UpdateProgressLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached so parent supplies layout params; a true attachToParent
    // requires a non-null parent for addView.
    View root = inflater.inflate(R.layout.update_progress_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * When called from SmallListviewIconRowBinding, an exception here propagates out of that class's
   * bind, and its message names this layout's missing child, not progressLayout.
   */
  @NonNull
  public static UpdateProgressLayoutBinding bind(@NonNull View rootView) {
    int id;
    // If updateProgressBar is found but updateStatusTextView is not, id still holds
    // R.id.updateStatusTextView when the block is left, so that name is reported.
    missingId: {
      id = R.id.updateProgressBar;
      ProgressBar updateProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (updateProgressBar == null) {
        break missingId;
      }

      id = R.id.updateStatusTextView;
      AutoResizeTextView updateStatusTextView = ViewBindings.findChildViewById(rootView, id);
      if (updateStatusTextView == null) {
        break missingId;
      }

      id = R.id.updateTitleTextView;
      AutoResizeTextView updateTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (updateTitleTextView == null) {
        break missingId;
      }

      // The root is cast only after all three children are found, so a root that is not a
      // LinearLayout throws ClassCastException at this point.
      return new UpdateProgressLayoutBinding((LinearLayout) rootView, updateProgressBar,
          updateStatusTextView, updateTitleTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
