/*
 * Gives typed access to the activity_registration_iap layout: a scrolling root holding a frame and
 * the contextual menu, under the same child ids that ActivityRegistrationBinding looks up. inflate
 * builds the tree, attaches it only on request, and hands it to bind. bind returns a holder when
 * both children exist and throws otherwise.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torretro.android.core.R;
import com.torretro.android.core.views.AppContextualMenu;

public final class ActivityRegistrationIapBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final FrameLayout activityRegistrationFrame;

  @NonNull
  public final AppContextualMenu appContextualMenu;

  private ActivityRegistrationIapBinding(@NonNull NestedScrollView rootView,
      @NonNull FrameLayout activityRegistrationFrame,
      @NonNull AppContextualMenu appContextualMenu) {
    this.rootView = rootView;
    this.activityRegistrationFrame = activityRegistrationFrame;
    this.appContextualMenu = appContextualMenu;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRegistrationIapBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRegistrationIapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, the parent, when given, only supplies layout parameters; attaching
    // is left to addView.
    View root = inflater.inflate(R.layout.activity_registration_iap, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRegistrationIapBinding bind(@NonNull View rootView) {
    // Tracks the current lookup's id; for example, if the frame is found but the menu is not, id
    // is app_contextual_menu when control reaches the throw.
    int id;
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

      // This cast requires the layout root to be a NestedScrollView.
      return new ActivityRegistrationIapBinding((NestedScrollView) rootView,
          activityRegistrationFrame, appContextualMenu);
    }
    // Turns the recorded id into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
