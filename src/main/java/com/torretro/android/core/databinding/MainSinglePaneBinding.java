/*
 * Binds a smaller variant of the main DrawerLayout screen that holds only a fragment container and
 * the included progress section. Both inflate overloads build it from R.layout.main_single_pane
 * and pass it to bind. bind finds FragmentContent, reuses the root as drawerLayout, then finds
 * progressLayout and wraps it with UpdateProgressLayoutBinding.bind. It throws with the resource
 * name of the first id that is absent.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torretro.android.core.R;

public final class MainSinglePaneBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final FrameLayout FragmentContent;

  @NonNull
  public final DrawerLayout drawerLayout;

  /**
   * This is a nested binding, not a View; reach the progress section's children through it.
   */
  @NonNull
  public final UpdateProgressLayoutBinding progressLayout;

  private MainSinglePaneBinding(@NonNull DrawerLayout rootView,
      @NonNull FrameLayout FragmentContent, @NonNull DrawerLayout drawerLayout,
      @NonNull UpdateProgressLayoutBinding progressLayout) {
    this.rootView = rootView;
    this.FragmentContent = FragmentContent;
    this.drawerLayout = drawerLayout;
    this.progressLayout = progressLayout;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainSinglePaneBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainSinglePaneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here; attaching happens below and needs a non-null parent
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.main_single_pane, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainSinglePaneBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be reported by name.
    int id;
    missingId: {
      id = R.id.FragmentContent;
      FrameLayout FragmentContent = ViewBindings.findChildViewById(rootView, id);
      if (FragmentContent == null) {
        break missingId;
      }

      // The root itself serves as drawerLayout, because findChildViewById never returns the root.
      // A non-DrawerLayout root throws ClassCastException after FragmentContent is found.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.progressLayout;
      View progressLayout = ViewBindings.findChildViewById(rootView, id);
      if (progressLayout == null) {
        break missingId;
      }
      // Exceptions from the nested bind are not caught, so they leave this method without the
      // missing-id message.
      UpdateProgressLayoutBinding binding_progressLayout = UpdateProgressLayoutBinding.bind(progressLayout);

      return new MainSinglePaneBinding((DrawerLayout) rootView, FragmentContent, drawerLayout,
          binding_progressLayout);
    }
    // Reached only by a break, with id still set to FragmentContent or progressLayout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
