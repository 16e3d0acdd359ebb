/*
 * Binds the activity_indexitem layout into typed fields: the DrawerLayout root, a FrameLayout, a
 * FloatingSearchView, a LinearLayout, and two included layouts held as NavigationViewBinding and
 * SearchableIndexToolbarBinding. Both inflate methods end in bind. bind checks each id in a fixed
 * order and throws on the first one missing, naming its resource. Apart from the layout it
 * inflates and its own type name, the class has the same shape as ActivityIndexBinding.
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

public final class ActivityIndexitemBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final FrameLayout dimBackground;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final FloatingSearchView floatingSearchView;

  /**
   * Holds NavigationViewBinding rather than the view. Its fields give access to the views inside
   * that included layout.
   */
  @NonNull
  public final NavigationViewBinding navigationView;

  @NonNull
  public final LinearLayout outerContainer;

  @NonNull
  public final SearchableIndexToolbarBinding searchableIndexToolbar;

  private ActivityIndexitemBinding(@NonNull DrawerLayout rootView,
      @NonNull FrameLayout dimBackground, @NonNull DrawerLayout drawerLayout,
      @NonNull FloatingSearchView floatingSearchView, @NonNull NavigationViewBinding navigationView,
      @NonNull LinearLayout outerContainer,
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
  public static ActivityIndexitemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityIndexitemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates activity_indexitem with attachToRoot false so the returned view is the new root and
    // not parent. That keeps bind's input the same whether or not attachToParent is true.
    View root = inflater.inflate(R.layout.activity_indexitem, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityIndexitemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A break from any null check leaves id holding the failed id, and the lines after the block
    // turn that id into the exception message.
    missingId: {
      id = R.id.dim_background;
      FrameLayout dimBackground = ViewBindings.findChildViewById(rootView, id);
      if (dimBackground == null) {
        break missingId;
      }

      // drawerLayout is the root cast to DrawerLayout, so it is the same object that getRoot
      // returns. A root of another type throws ClassCastException here.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.floating_search_view;
      FloatingSearchView floatingSearchView = ViewBindings.findChildViewById(rootView, id);
      if (floatingSearchView == null) {
        break missingId;
      }

      id = R.id.navigationView;
      // The include is fetched as a plain View and handed to NavigationViewBinding.bind just
      // below, before the remaining lookups run.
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
      // Runs only after the four earlier checks and the navigationView wrap, so this is the last
      // step before the binding is built.
      SearchableIndexToolbarBinding binding_searchableIndexToolbar = SearchableIndexToolbarBinding.bind(searchableIndexToolbar);

      return new ActivityIndexitemBinding((DrawerLayout) rootView, dimBackground, drawerLayout,
          floatingSearchView, binding_navigationView, outerContainer, binding_searchableIndexToolbar);
    }
    // Example: if searchableIndexToolbar is absent, id is R.id.searchableIndexToolbar at the
    // break, and the exception reads "Missing required view with ID: " followed by its resource
    // name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
