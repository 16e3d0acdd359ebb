/*
 * Binds the activity_search_results layout, whose drawer root contains a fragment container, an
 * autocomplete list and two included sub-layouts. inflate creates and optionally attaches the
 * tree, then calls bind. bind resolves the plain views directly and wraps the toolbar and
 * navigation views in their own binding classes, so callers reach nested views through menuToolbar
 * and navigationView. Lookups run in a fixed order, and the first one that returns null ends
 * binding with an exception naming that id.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torretro.android.core.R;

public final class ActivitySearchResultsBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  /**
   * References the same view as rootView, since the drawer is the layout root.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final FragmentContainerView fragmentContainerSearchResult;

  @NonNull
  public final ListView lvAutoComplete;

  /**
   * Nested binding for the included toolbar, built from the view found under menu_toolbar.
   */
  @NonNull
  public final MenuToolbarBinding menuToolbar;

  @NonNull
  public final NavigationViewBinding navigationView;

  private ActivitySearchResultsBinding(@NonNull DrawerLayout rootView,
      @NonNull DrawerLayout drawerLayout,
      @NonNull FragmentContainerView fragmentContainerSearchResult,
      @NonNull ListView lvAutoComplete, @NonNull MenuToolbarBinding menuToolbar,
      @NonNull NavigationViewBinding navigationView) {
    this.rootView = rootView;
    this.drawerLayout = drawerLayout;
    this.fragmentContainerSearchResult = fragmentContainerSearchResult;
    this.lvAutoComplete = lvAutoComplete;
    this.menuToolbar = menuToolbar;
    this.navigationView = navigationView;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySearchResultsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySearchResultsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_search_results, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySearchResultsBinding bind(@NonNull View rootView) {
    // This cast runs before any lookup, so a root of another type fails with ClassCastException
    // rather than the missing-view exception.
    DrawerLayout drawerLayout = (DrawerLayout) rootView;

    int id;
    // A null lookup breaks out to the throw below, with id still set to the view that was not
    // found.
    missingId: {
      id = R.id.fragmentContainerSearchResult;
      FragmentContainerView fragmentContainerSearchResult = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainerSearchResult == null) {
        break missingId;
      }

      id = R.id.lvAutoComplete;
      ListView lvAutoComplete = ViewBindings.findChildViewById(rootView, id);
      if (lvAutoComplete == null) {
        break missingId;
      }

      id = R.id.menu_toolbar;
      // Found as a plain View first so the null check can run before the nested binding is built
      // from it.
      View menu_toolbar = ViewBindings.findChildViewById(rootView, id);
      if (menu_toolbar == null) {
        break missingId;
      }
      // Nested views are resolved by MenuToolbarBinding.bind against this included view rather
      // than against the whole activity root.
      MenuToolbarBinding menuToolbar = MenuToolbarBinding.bind(menu_toolbar);

      id = R.id.navigation_view;
      View navigation_view = ViewBindings.findChildViewById(rootView, id);
      if (navigation_view == null) {
        break missingId;
      }
      NavigationViewBinding navigationView = NavigationViewBinding.bind(navigation_view);

      return new ActivitySearchResultsBinding((DrawerLayout) rootView, drawerLayout,
          fragmentContainerSearchResult, lvAutoComplete, menuToolbar, navigationView);
    }
    // Reached only through a break; id names the first absent view in lookup order.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
