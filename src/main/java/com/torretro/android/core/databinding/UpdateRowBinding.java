/*
 * Inflates or wraps the update_row layout and holds typed references to its check box, its root
 * LinearLayout and a nested binding for the progress sub-layout. Both inflate overloads end in
 * bind, and bind can also be called on an existing view. It resolves every required child once, so
 * later code reads the public fields without further lookups.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torretro.android.core.R;

public final class UpdateRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox cbUpdateCheckBox;

  @NonNull
  public final LinearLayout llUpdateRowMain;

  @NonNull
  public final UpdateProgressLayoutBinding progressLayout;

  private UpdateRowBinding(@NonNull LinearLayout rootView, @NonNull CheckBox cbUpdateCheckBox,
      @NonNull LinearLayout llUpdateRowMain, @NonNull UpdateProgressLayoutBinding progressLayout) {
    this.rootView = rootView;
    this.cbUpdateCheckBox = cbUpdateCheckBox;
    this.llUpdateRowMain = llUpdateRowMain;
    this.progressLayout = progressLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UpdateRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UpdateRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the parent only supplies layout params here. Attaching is left
    // to the lines below, and when attachToParent is true the parent must be non-null because
    // addView is called on it directly.
    View root = inflater.inflate(R.layout.update_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UpdateRowBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is reassigned before each lookup, so after a break it still holds the id that failed and
    // the message below can name it.
    missingId: {
      id = R.id.cbUpdateCheckBox;
      CheckBox cbUpdateCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (cbUpdateCheckBox == null) {
        break missingId;
      }

      // The row container is the root itself, so llUpdateRowMain and getRoot() return the same
      // LinearLayout object.
      LinearLayout llUpdateRowMain = (LinearLayout) rootView;

      id = R.id.progressLayout;
      View progressLayout = ViewBindings.findChildViewById(rootView, id);
      if (progressLayout == null) {
        break missingId;
      }
      // The found child view is passed to UpdateProgressLayoutBinding.bind, and the wrapper it
      // returns is what the progressLayout field holds.
      UpdateProgressLayoutBinding binding_progressLayout = UpdateProgressLayoutBinding.bind(progressLayout);

      return new UpdateRowBinding((LinearLayout) rootView, cbUpdateCheckBox, llUpdateRowMain,
          binding_progressLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
