/*
 * Wraps the activity_user_features layout, a DrawerLayout holding one required text view, and
 * exposes both as final fields. inflate builds the tree and passes it to bind, which finds the
 * text view by ID and throws at once if it is absent.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torretro.android.core.R;

public final class ActivityUserFeaturesBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final TextView textViewUserFeatures;

  private ActivityUserFeaturesBinding(@NonNull DrawerLayout rootView,
      @NonNull DrawerLayout drawerLayout, @NonNull TextView textViewUserFeatures) {
    this.rootView = rootView;
    // drawerLayout and rootView are always the same object, because bind casts the one root for
    // both.
    this.drawerLayout = drawerLayout;
    this.textViewUserFeatures = textViewUserFeatures;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityUserFeaturesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityUserFeaturesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_user_features, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, or this call throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityUserFeaturesBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      // This throws ClassCastException if the layout's root is not a DrawerLayout, and it runs
      // before the text view lookup.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.textViewUserFeatures;
      TextView textViewUserFeatures = ViewBindings.findChildViewById(rootView, id);
      if (textViewUserFeatures == null) {
        break missingId;
      }

      return new ActivityUserFeaturesBinding((DrawerLayout) rootView, drawerLayout,
          textViewUserFeatures);
    }
    // id here is always R.id.textViewUserFeatures, the only lookup that can break out, so the
    // message names that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
