/*
 * Binds a navigation layout whose root is a Material NavigationView, giving typed access to a
 * MyAccountView and a RecyclerView. inflate builds the view tree and hands it to bind. bind checks
 * for both children and stores the root twice, once privately for getRoot and once as
 * navigationView.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.navigation.NavigationView;
import com.torretro.android.core.R;
import com.torretro.android.core.views.custom.MyAccountView;

public final class NavigationViewBinding implements ViewBinding {
  @NonNull
  private final NavigationView rootView;

  @NonNull
  public final MyAccountView editProfile;

  @NonNull
  public final RecyclerView navigationRecyclerView;

  @NonNull
  public final NavigationView navigationView;

  private NavigationViewBinding(@NonNull NavigationView rootView,
      @NonNull MyAccountView editProfile, @NonNull RecyclerView navigationRecyclerView,
      @NonNull NavigationView navigationView) {
    this.rootView = rootView;
    this.editProfile = editProfile;
    this.navigationRecyclerView = navigationRecyclerView;
    this.navigationView = navigationView;
  }

  @Override
  @NonNull
  public NavigationView getRoot() {
    return rootView;
  }

  @NonNull
  public static NavigationViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NavigationViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with the parent only for layout params. Adding to the parent happens on the next
    // line when requested, so a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.navigation_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NavigationViewBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run editProfile first, then navigation_recycler_view; id tracks the one being
    // searched, so a break reports the first absent child.
    missingId: {
      id = R.id.editProfile;
      MyAccountView editProfile = ViewBindings.findChildViewById(rootView, id);
      if (editProfile == null) {
        break missingId;
      }

      id = R.id.navigation_recycler_view;
      RecyclerView navigationRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (navigationRecyclerView == null) {
        break missingId;
      }

      // The root is cast rather than looked up, throwing ClassCastException if the layout root is
      // not a NavigationView.
      NavigationView navigationView = (NavigationView) rootView;

      return new NavigationViewBinding((NavigationView) rootView, editProfile,
          navigationRecyclerView, navigationView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
