/*
 * Binds the warning_icon_layout layout, whose ConstraintLayout root holds two image views, and
 * also keeps the root under a second name, hamburgerMenuView. Both inflate overloads call bind
 * after inflating. bind finds the two images and builds the binding, or throws naming the missing
 * id.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torretro.android.core.R;

public final class WarningIconLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView hamburgerImage;

  /**
   * Refers to the same object as the private rootView, since bind fills it from a cast of the root
   * rather than from a lookup.
   */
  @NonNull
  public final ConstraintLayout hamburgerMenuView;

  @NonNull
  public final ImageView warningImage;

  private WarningIconLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView hamburgerImage, @NonNull ConstraintLayout hamburgerMenuView,
      @NonNull ImageView warningImage) {
    this.rootView = rootView;
    this.hamburgerImage = hamburgerImage;
    this.hamburgerMenuView = hamburgerMenuView;
    this.warningImage = warningImage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WarningIconLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WarningIconLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.warning_icon_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WarningIconLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.hamburgerImage;
      ImageView hamburgerImage = ViewBindings.findChildViewById(rootView, id);
      if (hamburgerImage == null) {
        break missingId;
      }

      // There is no lookup or null check here, because the root itself becomes hamburgerMenuView.
      // id is not reassigned for it, so a failure at the next lookup still reports warningImage
      // correctly.
      ConstraintLayout hamburgerMenuView = (ConstraintLayout) rootView;

      id = R.id.warningImage;
      ImageView warningImage = ViewBindings.findChildViewById(rootView, id);
      if (warningImage == null) {
        break missingId;
      }

      return new WarningIconLayoutBinding((ConstraintLayout) rootView, hamburgerImage,hamburgerMenuView, warningImage);
    }
    // Reached only after a break, when id holds R.id.hamburgerImage or R.id.warningImage,
    // whichever was not found first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
