/*
 * Gives typed access to the activity_my_subscriptions layout: a drawer root, an AppContextualMenu
 * and a fragment container. inflate builds the view tree and passes its root to bind. bind checks
 * the menu, casts the root, checks the container and only then calls the constructor. A missing
 * child ends with a NullPointerException that names the first absent id.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torretro.android.core.R;
import com.torretro.android.core.views.AppContextualMenu;

public final class ActivityMySubscriptionsBinding implements ViewBinding {
  @NonNull
  private final androidx.drawerlayout.widget.DrawerLayout rootView;

  @NonNull
  public final AppContextualMenu appContextualMenu;

  /**
   * Points to the same DrawerLayout that getRoot returns.
   */
  @NonNull
  public final androidx.drawerlayout.widget.DrawerLayout drawerLayout;

  @NonNull
  public final FragmentContainerView mySubscriptionFragment;

  private ActivityMySubscriptionsBinding(@NonNull androidx.drawerlayout.widget.DrawerLayout rootView,
      @NonNull AppContextualMenu appContextualMenu,
      @NonNull androidx.drawerlayout.widget.DrawerLayout drawerLayout,
      @NonNull FragmentContainerView mySubscriptionFragment) {
    this.rootView = rootView;
    this.appContextualMenu = appContextualMenu;
    this.drawerLayout = drawerLayout;
    this.mySubscriptionFragment = mySubscriptionFragment;
  }

  @Override
  @NonNull
  public androidx.drawerlayout.widget.DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMySubscriptionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMySubscriptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that the layout root, not parent, is returned; parent.addView then
    // attaches it only on request.
    View root = inflater.inflate(R.layout.activity_my_subscriptions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMySubscriptionsBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first missing view.
    int id;
    // app_contextual_menu is checked before my_subscription_fragment. A layout missing both
    // reports app_contextual_menu.
    missingId: {
      id = R.id.app_contextual_menu;
      AppContextualMenu appContextualMenu = ViewBindings.findChildViewById(rootView, id);
      if (appContextualMenu == null) {
        break missingId;
      }

      // The cast comes after the first lookup. A non-DrawerLayout root therefore throws a
      // ClassCastException only once the menu is found.
      androidx.drawerlayout.widget.DrawerLayout drawerLayout = (androidx.drawerlayout.widget.DrawerLayout) rootView;

      id = R.id.my_subscription_fragment;
      FragmentContainerView mySubscriptionFragment = ViewBindings.findChildViewById(rootView, id);
      if (mySubscriptionFragment == null) {
        break missingId;
      }

      return new ActivityMySubscriptionsBinding((androidx.drawerlayout.widget.DrawerLayout) rootView,
          appContextualMenu, drawerLayout, mySubscriptionFragment);
    }
    // Converts the int left in id at the break into a resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
