/*
 * Binds activity_contact_us, a DrawerLayout root containing a ComposeView for the disclaimer.
 * inflate creates the tree and hands its root to bind. bind requires the ComposeView to be present
 * and reuses the root as the drawer field. If the ComposeView is absent, bind throws a
 * NullPointerException naming its id.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torretro.android.core.R;

public final class ActivityContactUsBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  /**
   * Hosts Jetpack Compose content inside this View-based layout; the binding only locates it and
   * sets no content itself.
   */
  @NonNull
  public final ComposeView disclaimerComposeView;

  @NonNull
  public final DrawerLayout drawerLayout;

  private ActivityContactUsBinding(@NonNull DrawerLayout rootView,
      @NonNull ComposeView disclaimerComposeView, @NonNull DrawerLayout drawerLayout) {
    this.rootView = rootView;
    this.disclaimerComposeView = disclaimerComposeView;
    this.drawerLayout = drawerLayout;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityContactUsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityContactUsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Unattached inflation returns this layout's own root for bind; parent only provides layout
    // params, and attaching is done by hand when requested.
    View root = inflater.inflate(R.layout.activity_contact_us, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityContactUsBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block to report its resource name.
    int id;
    missingId: {
      // This is the only required child, so a missing disclaimer_compose_view is the only way this
      // block can break.
      id = R.id.disclaimer_compose_view;
      ComposeView disclaimerComposeView = ViewBindings.findChildViewById(rootView, id);
      if (disclaimerComposeView == null) {
        break missingId;
      }

      // The drawer is the root itself, so it needs no lookup; the cast throws ClassCastException
      // if the root is some other type.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      return new ActivityContactUsBinding((DrawerLayout) rootView, disclaimerComposeView,
          drawerLayout);
    }
    // id still holds disclaimer_compose_view here, so the message names it in package:type/entry
    // form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
