/*
 * Gives typed field access to the views of the activity_library layout, so callers need no id
 * lookups of their own. Both inflate overloads build the view tree and pass its root to bind. bind
 * finds each required child under that root, wraps the two included sections in their own binding
 * types, and calls the private constructor once all of them are present. If a child is missing,
 * bind throws a NullPointerException that names the first absent id.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ce.view.floatingsearchview.FloatingSearchView;
import com.torretro.android.core.R;

public final class ActivityLibraryBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final FrameLayout dimBackground;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final FloatingSearchView floatingSearchView;

  /**
   * Holds the result of NavigationViewBinding.bind on the included view, not the raw view, so its
   * children are reached through that binding.
   */
  @NonNull
  public final NavigationViewBinding navigationView;

  @NonNull
  public final LinearLayout outerContainer;

  @NonNull
  public final SearchableToolbarBinding searchableToolbar;

  private ActivityLibraryBinding(@NonNull DrawerLayout rootView,
      @NonNull FrameLayout dimBackground, @NonNull DrawerLayout drawerLayout,
      @NonNull FloatingSearchView floatingSearchView, @NonNull NavigationViewBinding navigationView,
      @NonNull LinearLayout outerContainer, @NonNull SearchableToolbarBinding searchableToolbar) {
    this.rootView = rootView;
    this.dimBackground = dimBackground;
    // drawerLayout receives the same object as rootView, because bind casts the root for both
    // arguments.
    this.drawerLayout = drawerLayout;
    this.floatingSearchView = floatingSearchView;
    this.navigationView = navigationView;
    this.outerContainer = outerContainer;
    this.searchableToolbar = searchableToolbar;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLibraryBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root is neither attached nor given layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLibraryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view as the inflated root, while a non-null parent still
    // supplies layout params. With true, LayoutInflater would return the parent instead. Attaching
    // is done by hand below so that bind always receives the layout's own root.
    View root = inflater.inflate(R.layout.activity_library, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLibraryBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first missing view.
    int id;
    // The order of the lookups decides which id is reported: dim_background, floating_search_view,
    // navigationView, outer_container, then searchableToolbar. If both floating_search_view and
    // outer_container are absent, the message names floating_search_view.
    missingId: {
      id = R.id.dim_background;
      FrameLayout dimBackground = ViewBindings.findChildViewById(rootView, id);
      if (dimBackground == null) {
        break missingId;
      }

      // The root itself serves as drawerLayout. If the root is not a DrawerLayout, bind fails here
      // with a ClassCastException, not with the missing-view message.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.floating_search_view;
      FloatingSearchView floatingSearchView = ViewBindings.findChildViewById(rootView, id);
      if (floatingSearchView == null) {
        break missingId;
      }

      id = R.id.navigationView;
      View navigationView = ViewBindings.findChildViewById(rootView, id);
      if (navigationView == null) {
        break missingId;
      }
      // The included section is wrapped as soon as it is found, before the later lookups run.
      NavigationViewBinding binding_navigationView = NavigationViewBinding.bind(navigationView);

      id = R.id.outer_container;
      LinearLayout outerContainer = ViewBindings.findChildViewById(rootView, id);
      if (outerContainer == null) {
        break missingId;
      }

      id = R.id.searchableToolbar;
      View searchableToolbar = ViewBindings.findChildViewById(rootView, id);
      if (searchableToolbar == null) {
        break missingId;
      }
      SearchableToolbarBinding binding_searchableToolbar = SearchableToolbarBinding.bind(searchableToolbar);

      return new ActivityLibraryBinding((DrawerLayout) rootView, dimBackground, drawerLayout,
          floatingSearchView, binding_navigationView, outerContainer, binding_searchableToolbar);
    }
    // The name has the form package:id/entry, for example
    // "com.torretro.android.core:id/dim_background".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
