/*
 * Binds activity_app_info, a DrawerLayout root holding an AppContextualMenu and the main
 * RecyclerView. inflate builds the tree and passes its root to bind. bind finds both children,
 * reuses the root as the drawer field, and throws a NullPointerException naming the first absent
 * id.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torretro.android.core.R;
import com.torretro.android.core.views.AppContextualMenu;

public final class ActivityAppInfoBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final AppContextualMenu appContextualMenu;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final RecyclerView mainRecycler;

  private ActivityAppInfoBinding(@NonNull DrawerLayout rootView,
      @NonNull AppContextualMenu appContextualMenu, @NonNull DrawerLayout drawerLayout,
      @NonNull RecyclerView mainRecycler) {
    this.rootView = rootView;
    this.appContextualMenu = appContextualMenu;
    this.drawerLayout = drawerLayout;
    this.mainRecycler = mainRecycler;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAppInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAppInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached returns this layout's own root for bind; parent only lends layout
    // params, and it is attached below when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_app_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAppInfoBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block to report its resource name.
    int id;
    missingId: {
      // app_contextual_menu is checked first, so if both children were missing the error would
      // name it rather than main_recycler.
      id = R.id.app_contextual_menu;
      AppContextualMenu appContextualMenu = ViewBindings.findChildViewById(rootView, id);
      if (appContextualMenu == null) {
        break missingId;
      }

      // No lookup is needed because the drawer is the root and so cannot be missing; the cast
      // fails only if the root is some other view type.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.main_recycler;
      RecyclerView mainRecycler = ViewBindings.findChildViewById(rootView, id);
      if (mainRecycler == null) {
        break missingId;
      }

      return new ActivityAppInfoBinding((DrawerLayout) rootView, appContextualMenu, drawerLayout,
          mainRecycler);
    }
    // Only a break reaches here, and id still holds the id that was not found, which
    // getResourceName turns into a readable name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
