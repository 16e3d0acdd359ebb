/*
 * Binds the activity_about_this_database screen, whose DrawerLayout root holds three text views, a
 * dimming FrameLayout, a FloatingSearchView, an outer LinearLayout and two included layouts.
 * inflate creates the view tree and passes its root to bind. bind looks up each child in a fixed
 * order, wraps the two included roots in NavigationViewBinding and SearchableToolbarBinding, and
 * builds the binding only when every lookup succeeds. The first absent id stops the search and is
 * reported by resource name in a NullPointerException, so callers never receive a partly filled
 * binding.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ce.view.floatingsearchview.FloatingSearchView;
import com.torretro.android.core.R;

public final class ActivityAboutThisDatabaseBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final TextView aboutThisDatabaseDescription;

  @NonNull
  public final TextView aboutThisDatabaseHeader;

  @NonNull
  public final TextView aboutThisDatabaseName;

  @NonNull
  public final FrameLayout dimBackground;

  /**
   * The same object as the private root, taken by cast instead of being searched for, so it cannot
   * be reported missing.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final FloatingSearchView floatingSearchView;

  /**
   * Held as a nested binding for the included layout, not as a plain View, so callers reach its
   * widgets through that binding's fields.
   */
  @NonNull
  public final NavigationViewBinding navigationView;

  @NonNull
  public final LinearLayout outerContainer;

  /**
   * Also a nested binding, wrapping the included toolbar layout's root.
   */
  @NonNull
  public final SearchableToolbarBinding searchableToolbar;

  private ActivityAboutThisDatabaseBinding(@NonNull DrawerLayout rootView,
      @NonNull TextView aboutThisDatabaseDescription, @NonNull TextView aboutThisDatabaseHeader,
      @NonNull TextView aboutThisDatabaseName, @NonNull FrameLayout dimBackground,
      @NonNull DrawerLayout drawerLayout, @NonNull FloatingSearchView floatingSearchView,
      @NonNull NavigationViewBinding navigationView, @NonNull LinearLayout outerContainer,
      @NonNull SearchableToolbarBinding searchableToolbar) {
    this.rootView = rootView;
    this.aboutThisDatabaseDescription = aboutThisDatabaseDescription;
    this.aboutThisDatabaseHeader = aboutThisDatabaseHeader;
    this.aboutThisDatabaseName = aboutThisDatabaseName;
    this.dimBackground = dimBackground;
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
  public static ActivityAboutThisDatabaseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAboutThisDatabaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the returned view is this layout's root rather than the parent;
    // parent only supplies layout params, and attaching happens by hand when requested.
    View root = inflater.inflate(R.layout.activity_about_this_database, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAboutThisDatabaseBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block to report its resource name.
    int id;
    missingId: {
      // Lookups run in field order and id always holds the id being checked, so if two views were
      // missing the message would name the earlier one in this sequence.
      id = R.id.about_this_database_description;
      TextView aboutThisDatabaseDescription = ViewBindings.findChildViewById(rootView, id);
      if (aboutThisDatabaseDescription == null) {
        break missingId;
      }

      id = R.id.about_this_database_header;
      TextView aboutThisDatabaseHeader = ViewBindings.findChildViewById(rootView, id);
      if (aboutThisDatabaseHeader == null) {
        break missingId;
      }

      id = R.id.about_this_database_name;
      TextView aboutThisDatabaseName = ViewBindings.findChildViewById(rootView, id);
      if (aboutThisDatabaseName == null) {
        break missingId;
      }

      id = R.id.dim_background;
      FrameLayout dimBackground = ViewBindings.findChildViewById(rootView, id);
      if (dimBackground == null) {
        break missingId;
      }

      // The drawer field is the root itself; the cast throws ClassCastException if the root is not
      // a DrawerLayout.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.floating_search_view;
      FloatingSearchView floatingSearchView = ViewBindings.findChildViewById(rootView, id);
      if (floatingSearchView == null) {
        break missingId;
      }

      id = R.id.navigationView;
      // Fetched as a plain View because it is the root of an included layout; it is wrapped in its
      // own binding type next.
      View navigationView = ViewBindings.findChildViewById(rootView, id);
      if (navigationView == null) {
        break missingId;
      }
      // Wrapped only after the null check, so the nested bind is never handed null.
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
      // Same pattern as the navigation include: the toolbar view is confirmed present before its
      // nested binding is built.
      SearchableToolbarBinding binding_searchableToolbar = SearchableToolbarBinding.bind(searchableToolbar);

      return new ActivityAboutThisDatabaseBinding((DrawerLayout) rootView,
          aboutThisDatabaseDescription, aboutThisDatabaseHeader, aboutThisDatabaseName,
          dimBackground, drawerLayout, floatingSearchView, binding_navigationView, outerContainer,
          binding_searchableToolbar);
    }
    // Reached only through a break; getResourceName turns the numeric id into the
    // package:type/entry form so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
