/*
 * Gives typed access to the activity_merge_login layout: a drawer root, an AppContextualMenu and
 * an included toolbar. inflate builds the tree and hands the root to bind. bind finds the menu,
 * casts the root, then finds the toolbar and wraps it in MenuToolbarBinding before calling the
 * constructor. A missing child leads to a NullPointerException naming its resource.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torretro.android.core.R;
import com.torretro.android.core.views.AppContextualMenu;

public final class ActivityMergeLoginBinding implements ViewBinding {
  @NonNull
  private final androidx.drawerlayout.widget.DrawerLayout rootView;

  @NonNull
  public final AppContextualMenu appContextualMenu;

  /**
   * The same DrawerLayout instance that getRoot returns.
   */
  @NonNull
  public final androidx.drawerlayout.widget.DrawerLayout drawerLayout;

  @NonNull
  public final MenuToolbarBinding menuToolbar;

  private ActivityMergeLoginBinding(@NonNull androidx.drawerlayout.widget.DrawerLayout rootView,
      @NonNull AppContextualMenu appContextualMenu,
      @NonNull androidx.drawerlayout.widget.DrawerLayout drawerLayout,
      @NonNull MenuToolbarBinding menuToolbar) {
    this.rootView = rootView;
    this.appContextualMenu = appContextualMenu;
    this.drawerLayout = drawerLayout;
    this.menuToolbar = menuToolbar;
  }

  @Override
  @NonNull
  public androidx.drawerlayout.widget.DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMergeLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMergeLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false returns the layout root instead of parent; attaching is then done
    // separately.
    View root = inflater.inflate(R.layout.activity_merge_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMergeLoginBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first missing view.
    int id;
    // The menu is checked first and the toolbar second, so a layout lacking both reports
    // app_contextual_menu.
    missingId: {
      id = R.id.app_contextual_menu;
      AppContextualMenu appContextualMenu = ViewBindings.findChildViewById(rootView, id);
      if (appContextualMenu == null) {
        break missingId;
      }

      // A root that is not a DrawerLayout throws a ClassCastException here, after the menu has
      // been found.
      androidx.drawerlayout.widget.DrawerLayout drawerLayout = (androidx.drawerlayout.widget.DrawerLayout) rootView;

      // The toolbar is looked up under R.id.menuToolbar.
      id = R.id.menuToolbar;
      View menuToolbar = ViewBindings.findChildViewById(rootView, id);
      if (menuToolbar == null) {
        break missingId;
      }
      MenuToolbarBinding binding_menuToolbar = MenuToolbarBinding.bind(menuToolbar);

      return new ActivityMergeLoginBinding((androidx.drawerlayout.widget.DrawerLayout) rootView, appContextualMenu,
          drawerLayout, binding_menuToolbar);
    }
    // getResourceName turns the int id left over from the block into a readable name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
