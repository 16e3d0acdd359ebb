/*
 * Binds default_compose_layout, a DrawerLayout root that contains a ComposeView, a dimming
 * FrameLayout and two included layouts. bind resolves the direct views by ID, takes the drawer
 * from the root, and binds each included layout through its own binding class. Failures in the
 * nested bind calls surface from those calls. A missing direct child is reported here by its
 * resource name.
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

public final class DefaultComposeLayoutBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final ComposeView composeView;

  @NonNull
  public final FrameLayout dimBackground;

  /**
   * drawerLayout is the root itself, so this field and getRoot() return the same DrawerLayout.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  /**
   * The included layouts are held as binding objects, so callers reach their inner views through
   * menuToolbar and navigationView, not through plain View fields.
   */
  @NonNull
  public final MenuToolbarBinding menuToolbar;

  @NonNull
  public final NavigationViewBinding navigationView;

  private DefaultComposeLayoutBinding(@NonNull DrawerLayout rootView,
      @NonNull ComposeView composeView, @NonNull FrameLayout dimBackground,
      @NonNull DrawerLayout drawerLayout, @NonNull MenuToolbarBinding menuToolbar,
      @NonNull NavigationViewBinding navigationView) {
    this.rootView = rootView;
    this.composeView = composeView;
    this.dimBackground = dimBackground;
    this.drawerLayout = drawerLayout;
    this.menuToolbar = menuToolbar;
    this.navigationView = navigationView;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DefaultComposeLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DefaultComposeLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view equal to the DrawerLayout root, which bind casts.
    View root = inflater.inflate(R.layout.default_compose_layout, parent, false);
    if (attachToParent) {
      // A true flag with a null parent throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DefaultComposeLayoutBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing ID is reported below.
    int id;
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

      // No ID is set for this step because nothing is looked up. If the root is not a
      // DrawerLayout, this line throws ClassCastException before the toolbar is checked.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.menu_toolbar;
      // The include is fetched as a plain View because only its own binding class knows what it
      // contains.
      View menuToolbar = ViewBindings.findChildViewById(rootView, id);
      if (menuToolbar == null) {
        break missingId;
      }
      // MenuToolbarBinding.bind checks the toolbar's own children. If one is missing, it throws
      // its own exception here, and navigation_view is never checked.
      MenuToolbarBinding binding_menuToolbar = MenuToolbarBinding.bind(menuToolbar);

      id = R.id.navigation_view;
      View navigationView = ViewBindings.findChildViewById(rootView, id);
      if (navigationView == null) {
        break missingId;
      }
      // This runs only after the toolbar has bound successfully, so the order of these two blocks
      // decides which error a broken layout reports first.
      NavigationViewBinding binding_navigationView = NavigationViewBinding.bind(navigationView);

      return new DefaultComposeLayoutBinding((DrawerLayout) rootView, composeView, dimBackground,
          drawerLayout, binding_menuToolbar, binding_navigationView);
    }
    // Reached only when a direct lookup returns null. Errors inside the nested bind calls never
    // reach this line.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
