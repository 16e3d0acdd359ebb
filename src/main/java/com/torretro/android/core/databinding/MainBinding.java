/*
 * Binds the main DrawerLayout screen: a fragment container, a dimming frame, a FloatingSearchView,
 * two branding image views, an empty-state text view, an outer frame and an included progress
 * section. bind checks each child in a fixed order and throws on the first missing id, naming it.
 * The included progress view is passed to UpdateProgressLayoutBinding.bind, so its field holds
 * that nested binding rather than a bare View. The root DrawerLayout is stored twice, as rootView
 * for getRoot and as the public drawerLayout field.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ce.view.floatingsearchview.FloatingSearchView;
import com.torretro.android.core.R;

public final class MainBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final FrameLayout FragmentContent;

  @NonNull
  public final FrameLayout dimBackground;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final FloatingSearchView floatingSearchView;

  @NonNull
  public final ImageView ivBrandingBackground;

  @NonNull
  public final ImageView ivBrandingLogo;

  @NonNull
  public final TextView noDatabases;

  @NonNull
  public final FrameLayout outerContainer;

  /**
   * This is a nested binding built from the child with id progressLayout, so the progress
   * section's own views are reached through it.
   */
  @NonNull
  public final UpdateProgressLayoutBinding progressLayout;

  private MainBinding(@NonNull DrawerLayout rootView, @NonNull FrameLayout FragmentContent,
      @NonNull FrameLayout dimBackground, @NonNull DrawerLayout drawerLayout,
      @NonNull FloatingSearchView floatingSearchView, @NonNull ImageView ivBrandingBackground,
      @NonNull ImageView ivBrandingLogo, @NonNull TextView noDatabases,
      @NonNull FrameLayout outerContainer,
      @NonNull UpdateProgressLayoutBinding progressLayout) {
    this.rootView = rootView;
    this.FragmentContent = FragmentContent;
    this.dimBackground = dimBackground;
    this.drawerLayout = drawerLayout;
    this.floatingSearchView = floatingSearchView;
    this.ivBrandingBackground = ivBrandingBackground;
    this.ivBrandingLogo = ivBrandingLogo;
    this.noDatabases = noDatabases;
    this.outerContainer = outerContainer;
    this.progressLayout = progressLayout;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no container layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // parent only supplies layout params during inflation; the view is attached separately below,
    // and that step needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be reported by name.
    int id;
    missingId: {
      id = R.id.FragmentContent;
      FrameLayout FragmentContent = ViewBindings.findChildViewById(rootView, id);
      if (FragmentContent == null) {
        break missingId;
      }

      id = R.id.dim_background;
      FrameLayout dimBackground = ViewBindings.findChildViewById(rootView, id);
      if (dimBackground == null) {
        break missingId;
      }

      // No lookup is made for drawerLayout, because findChildViewById skips the root itself. A
      // root of another type throws ClassCastException here, after the first two lookups have
      // already run.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.floating_search_view;
      FloatingSearchView floatingSearchView = ViewBindings.findChildViewById(rootView, id);
      if (floatingSearchView == null) {
        break missingId;
      }

      id = R.id.ivBrandingBackground;
      ImageView ivBrandingBackground = ViewBindings.findChildViewById(rootView, id);
      if (ivBrandingBackground == null) {
        break missingId;
      }

      id = R.id.ivBrandingLogo;
      ImageView ivBrandingLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivBrandingLogo == null) {
        break missingId;
      }

      id = R.id.no_databases;
      TextView noDatabases = ViewBindings.findChildViewById(rootView, id);
      if (noDatabases == null) {
        break missingId;
      }

      id = R.id.outer_container;
      FrameLayout outerContainer = ViewBindings.findChildViewById(rootView, id);
      if (outerContainer == null) {
        break missingId;
      }

      id = R.id.progressLayout;
      // Looked up as a plain View because the nested binding types its own children; a null here
      // still reports progressLayout by name through the break.
      View progressLayout = ViewBindings.findChildViewById(rootView, id);
      if (progressLayout == null) {
        break missingId;
      }
      // Any exception thrown by the nested bind passes straight out of this method, without the
      // missing-id message below.
      UpdateProgressLayoutBinding binding_progressLayout = UpdateProgressLayoutBinding.bind(progressLayout);

      return new MainBinding((DrawerLayout) rootView, FragmentContent, dimBackground, drawerLayout,
          floatingSearchView, ivBrandingBackground, ivBrandingLogo, noDatabases, outerContainer,
          binding_progressLayout);
    }
    // Only reachable by a break, with id left at the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
