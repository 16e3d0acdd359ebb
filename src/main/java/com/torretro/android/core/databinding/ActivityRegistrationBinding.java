/*
 * Holds typed references to the activity_registration layout's root and its two required children,
 * a frame and the contextual menu. inflate creates the tree, optionally attaches it, then calls
 * bind. bind looks up each child in a fixed order and either returns a new holder or throws,
 * naming the first view it could not find.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torretro.android.core.R;
import com.torretro.android.core.views.AppContextualMenu;

public final class ActivityRegistrationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout activityRegistrationFrame;

  @NonNull
  public final AppContextualMenu appContextualMenu;

  private ActivityRegistrationBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout activityRegistrationFrame,
      @NonNull AppContextualMenu appContextualMenu) {
    this.rootView = rootView;
    this.activityRegistrationFrame = activityRegistrationFrame;
    this.appContextualMenu = appContextualMenu;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRegistrationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRegistrationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so the parent only shapes the layout parameters; addView below
    // attaches the view when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_registration, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRegistrationBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so when a break leaves the block it still identifies
    // which view was absent.
    int id;
    // Every failed lookup breaks out of this labeled block to the shared throw; only the return
    // inside it can end the method normally.
    missingId: {
      id = R.id.activity_registration_frame;
      FrameLayout activityRegistrationFrame = ViewBindings.findChildViewById(rootView, id);
      if (activityRegistrationFrame == null) {
        break missingId;
      }

      id = R.id.app_contextual_menu;
      AppContextualMenu appContextualMenu = ViewBindings.findChildViewById(rootView, id);
      if (appContextualMenu == null) {
        break missingId;
      }

      // The layout root must be a LinearLayout for this cast to succeed.
      return new ActivityRegistrationBinding((LinearLayout) rootView, activityRegistrationFrame,
          appContextualMenu);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
