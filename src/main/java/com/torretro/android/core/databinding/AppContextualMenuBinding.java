/*
 * Wraps the app_contextual_menu layout as typed views: inflate creates the tree and bind checks
 * it. bind takes the top ConstraintLayout as both the root and appHeaderBackground. It then looks
 * up the overflow button, the right button and the title in that order, and stops at the first
 * missing one with a NullPointerException that names its id. A binding is returned only when all
 * three children are present.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torretro.android.core.R;

public final class AppContextualMenuBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout appHeaderBackground;

  @NonNull
  public final ImageButton overflowButton;

  @NonNull
  public final AppCompatButton rightButton;

  @NonNull
  public final TextView title;

  private AppContextualMenuBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout appHeaderBackground, @NonNull ImageButton overflowButton,
      @NonNull AppCompatButton rightButton, @NonNull TextView title) {
    this.rootView = rootView;
    this.appHeaderBackground = appHeaderBackground;
    this.overflowButton = overflowButton;
    this.rightButton = rightButton;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppContextualMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppContextualMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false even when attachToParent is true. parent only supplies layout
    // params here, and addView below does the attaching once.
    View root = inflater.inflate(R.layout.app_contextual_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppContextualMenuBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be reported by name.
    int id;
    missingId: {
      ConstraintLayout appHeaderBackground = (ConstraintLayout) rootView;

      id = R.id.overflowButton;
      ImageButton overflowButton = ViewBindings.findChildViewById(rootView, id);
      if (overflowButton == null) {
        break missingId;
      }

      id = R.id.rightButton;
      AppCompatButton rightButton = ViewBindings.findChildViewById(rootView, id);
      if (rightButton == null) {
        break missingId;
      }

      // Looked up last, so if rightButton and title are both missing, the error names rightButton.
      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new AppContextualMenuBinding((ConstraintLayout) rootView, appHeaderBackground,
          overflowButton, rightButton, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
