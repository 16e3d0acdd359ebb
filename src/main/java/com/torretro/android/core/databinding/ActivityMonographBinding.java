/*
 * Gives typed access to the activity_monograph layout: a drawer root, a fragment container, a
 * LinearLayout and three included sections. inflate builds the layout and calls bind with the
 * root. bind looks up each child in a set order and wraps each included section in its binding
 * type as soon as it is found. The constructor runs only when every lookup succeeds; otherwise the
 * first absent id is reported in a NullPointerException.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torretro.android.core.R;

public final class ActivityMonographBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  /**
   * Binding over the included view found as R.id.barFindIn, giving access to that section's own
   * children.
   */
  @NonNull
  public final LayoutFindInBarBinding barFindIn;

  /**
   * Same instance as rootView; bind passes the cast root twice.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final FragmentContainerView fragmentContainerMonograph;

  @NonNull
  public final MonographToolbarBinding monographToolbar;

  @NonNull
  public final NavigationViewBinding navigationView;

  @NonNull
  public final LinearLayout outerContainer;

  private ActivityMonographBinding(@NonNull DrawerLayout rootView,
      @NonNull LayoutFindInBarBinding barFindIn, @NonNull DrawerLayout drawerLayout,
      @NonNull FragmentContainerView fragmentContainerMonograph,
      @NonNull MonographToolbarBinding monographToolbar,
      @NonNull NavigationViewBinding navigationView, @NonNull LinearLayout outerContainer) {
    this.rootView = rootView;
    this.barFindIn = barFindIn;
    this.drawerLayout = drawerLayout;
    this.fragmentContainerMonograph = fragmentContainerMonograph;
    this.monographToolbar = monographToolbar;
    this.navigationView = navigationView;
    this.outerContainer = outerContainer;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMonographBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMonographBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false flag makes inflate return the layout root instead of parent, so the manual addView
    // attaches exactly that root.
    View root = inflater.inflate(R.layout.activity_monograph, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMonographBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first missing view.
    int id;
    // The lookups run in this order: barFindIn, fragmentContainerMonograph, monograph_toolbar,
    // navigation_view, outer_container. If only outer_container is absent, every earlier section
    // has already been bound before bind throws.
    missingId: {
      id = R.id.barFindIn;
      View barFindIn = ViewBindings.findChildViewById(rootView, id);
      if (barFindIn == null) {
        break missingId;
      }
      // The included section is wrapped before the root cast and before the remaining lookups.
      LayoutFindInBarBinding binding_barFindIn = LayoutFindInBarBinding.bind(barFindIn);

      // A root that is not a DrawerLayout throws a ClassCastException here, once barFindIn has
      // been found.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.fragmentContainerMonograph;
      FragmentContainerView fragmentContainerMonograph = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainerMonograph == null) {
        break missingId;
      }

      id = R.id.monograph_toolbar;
      View monographToolbar = ViewBindings.findChildViewById(rootView, id);
      if (monographToolbar == null) {
        break missingId;
      }
      // The toolbar section is wrapped in MonographToolbarBinding right after its lookup succeeds.
      MonographToolbarBinding binding_monographToolbar = MonographToolbarBinding.bind(monographToolbar);

      id = R.id.navigation_view;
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

      return new ActivityMonographBinding((DrawerLayout) rootView, binding_barFindIn, drawerLayout,
          fragmentContainerMonograph, binding_monographToolbar, binding_navigationView,
          outerContainer);
    }
    // The name has the form package:id/entry, for example
    // "com.torretro.android.core:id/outer_container".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
