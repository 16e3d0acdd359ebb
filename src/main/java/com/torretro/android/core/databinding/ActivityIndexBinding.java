/*
 * Binds the activity_index layout: a DrawerLayout root, three views found by id, and two included
 * layouts wrapped in their own binding classes. inflate builds the tree and passes its root to
 * bind. bind looks ids up in a fixed order and throws a NullPointerException naming the first
 * absent one. Views inside the included layouts are reached through navigationView and
 * searchableIndexToolbar.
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

public final class ActivityIndexBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final FrameLayout dimBackground;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final FloatingSearchView floatingSearchView;

  /**
   * Holds a binding object, not a view. bind wraps the child with id navigationView in
   * NavigationViewBinding.
   */
  @NonNull
  public final NavigationViewBinding navigationView;

  @NonNull
  public final LinearLayout outerContainer;

  @NonNull
  public final SearchableIndexToolbarBinding searchableIndexToolbar;

  private ActivityIndexBinding(@NonNull DrawerLayout rootView, @NonNull FrameLayout dimBackground,
      @NonNull DrawerLayout drawerLayout, @NonNull FloatingSearchView floatingSearchView,
      @NonNull NavigationViewBinding navigationView, @NonNull LinearLayout outerContainer,
      @NonNull SearchableIndexToolbarBinding searchableIndexToolbar) {
    this.rootView = rootView;
    this.dimBackground = dimBackground;
    this.drawerLayout = drawerLayout;
    this.floatingSearchView = floatingSearchView;
    this.navigationView = navigationView;
    this.outerContainer = outerContainer;
    this.searchableIndexToolbar = searchableIndexToolbar;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityIndexBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityIndexBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, inflate returns the new root rather than parent, which is the view
    // bind needs. A true attachToParent then adds the root by hand and requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_index, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityIndexBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each failed lookup breaks out of this block with id still set to the id it searched for, and
    // the code after the block reports that id.
    missingId: {
      id = R.id.dim_background;
      FrameLayout dimBackground = ViewBindings.findChildViewById(rootView, id);
      if (dimBackground == null) {
        break missingId;
      }

      // The root is cast only after dim_background is found. A missing dim_background is therefore
      // reported before a wrong root type can surface as ClassCastException.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.floating_search_view;
      FloatingSearchView floatingSearchView = ViewBindings.findChildViewById(rootView, id);
      if (floatingSearchView == null) {
        break missingId;
      }

      id = R.id.navigationView;
      // Fetched as a plain View, since only the nested binding uses its type. Its bind call runs
      // before outer_container is looked up.
      View navigationView = ViewBindings.findChildViewById(rootView, id);
      if (navigationView == null) {
        break missingId;
      }
      NavigationViewBinding binding_navigationView = NavigationViewBinding.bind(navigationView);

      id = R.id.outer_container;
      LinearLayout outerContainer = ViewBindings.findChildViewById(rootView, id);
      if (outerContainer == null) {
        break missingId;
      }

      id = R.id.searchableIndexToolbar;
      View searchableIndexToolbar = ViewBindings.findChildViewById(rootView, id);
      if (searchableIndexToolbar == null) {
        break missingId;
      }
      SearchableIndexToolbarBinding binding_searchableIndexToolbar = SearchableIndexToolbarBinding.bind(searchableIndexToolbar);

      return new ActivityIndexBinding((DrawerLayout) rootView, dimBackground, drawerLayout,
          floatingSearchView, binding_navigationView, outerContainer, binding_searchableIndexToolbar);
    }
    // Example: if outer_container is missing, dim_background, floating_search_view and
    // navigationView are found, NavigationViewBinding.bind runs, id is R.id.outer_container, and
    // the message ends with that id's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
