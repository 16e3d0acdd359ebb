/*
 * Gives typed access to the single fragment container in the activity_login layout. The inflate
 * overloads build the layout and pass the root to bind, which checks that the container exists and
 * casts the root to LinearLayout.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torretro.android.core.R;

public final class ActivityLoginBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FragmentContainerView loginFragment;

  private ActivityLoginBinding(@NonNull LinearLayout rootView,
      @NonNull FragmentContainerView loginFragment) {
    this.rootView = rootView;
    this.loginFragment = loginFragment;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated unattached so that the root itself is returned. It is then added to
    // parent by hand only when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // Only one view is required, so no labelled block is needed. A miss throws at once with the
    // resource name of login_fragment.
    int id = R.id.login_fragment;
    FragmentContainerView loginFragment = ViewBindings.findChildViewById(rootView, id);
    if (loginFragment == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The cast runs after the lookup, so a root that is not a LinearLayout raises a
    // ClassCastException only once the container has been found.
    return new ActivityLoginBinding((LinearLayout) rootView, loginFragment);
  }
}
