/*
 * Gives typed field access to the activity_main layout: a ComposeView, a dimming FrameLayout, the
 * drawer root and two included sections. inflate builds the tree and hands the root to bind. bind
 * checks each child in a fixed order and stops at the first missing one, then reports that id in a
 * NullPointerException. The two included views are wrapped in MenuToolbarBinding and
 * NavigationViewBinding before the constructor is called.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torretro.android.core.R;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final androidx.drawerlayout.widget.DrawerLayout rootView;

  @NonNull
  public final ComposeView composeView;

  @NonNull
  public final FrameLayout dimBackground;

  /**
   * Refers to the same object as rootView, because bind passes the cast root for both.
   */
  @NonNull
  public final androidx.drawerlayout.widget.DrawerLayout drawerLayout;

  /**
   * Holds the binding built from the included view found as R.id.menu_toolbar.
   */
  @NonNull
  public final MenuToolbarBinding menuToolbar;

  @NonNull
  public final NavigationViewBinding navigationView;

  private ActivityMainBinding(@NonNull androidx.drawerlayout.widget.DrawerLayout rootView,
      @NonNull ComposeView composeView, @NonNull FrameLayout dimBackground,
      @NonNull androidx.drawerlayout.widget.DrawerLayout drawerLayout,
      @NonNull MenuToolbarBinding menuToolbar, @NonNull NavigationViewBinding navigationView) {
    this.rootView = rootView;
    this.composeView = composeView;
    this.dimBackground = dimBackground;
    this.drawerLayout = drawerLayout;
    this.menuToolbar = menuToolbar;
    this.navigationView = navigationView;
  }

  @Override
  @NonNull
  public androidx.drawerlayout.widget.DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached and then adding by hand means bind always gets the layout root, never
    // parent.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first missing view.
    int id;
    // The checks run in this order: compose_view, dim_background, menu_toolbar, navigation_view.
    // If compose_view and navigation_view are both missing, only compose_view is named.
    missingId: {
      id = R.id.compose_view;
      ComposeView composeView = ViewBindings.findChildViewById(rootView, id);
      if (composeView == null) {
        break missingId;
      }

      id = R.id.dim_background;
      FrameLayout dimBackground = ViewBindings.findChildViewById(rootView, id);
      if (dimBackground == null) {
        break missingId;
      }

      // The cast happens between lookups. A root of another type therefore throws a
      // ClassCastException, but only after compose_view and dim_background have been found.
      androidx.drawerlayout.widget.DrawerLayout drawerLayout = (androidx.drawerlayout.widget.DrawerLayout) rootView;

      id = R.id.menu_toolbar;
      View menuToolbar = ViewBindings.findChildViewById(rootView, id);
      if (menuToolbar == null) {
        break missingId;
      }
      // The included toolbar is bound right away, so its binding exists before the navigation_view
      // lookup.
      MenuToolbarBinding binding_menuToolbar = MenuToolbarBinding.bind(menuToolbar);

      id = R.id.navigation_view;
      View navigationView = ViewBindings.findChildViewById(rootView, id);
      if (navigationView == null) {
        break missingId;
      }
      NavigationViewBinding binding_navigationView = NavigationViewBinding.bind(navigationView);

      return new ActivityMainBinding((androidx.drawerlayout.widget.DrawerLayout) rootView, composeView,
          dimBackground, drawerLayout, binding_menuToolbar, binding_navigationView);
    }
    // id still holds the last value assigned before the break, which is the id of the first view
    // not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
