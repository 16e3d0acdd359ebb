/*
 * Wraps the activity_prod_list layout so callers reach its views through typed fields instead of
 * repeated id lookups. Both inflate overloads build the view tree and pass it to bind, which
 * checks the one required child and creates the holder. bind can also be called directly on a tree
 * inflated elsewhere.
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

public final class ActivityProdListBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final TextView textViewProdList;

  private ActivityProdListBinding(@NonNull DrawerLayout rootView,
      @NonNull DrawerLayout drawerLayout, @NonNull TextView textViewProdList) {
    this.rootView = rootView;
    this.drawerLayout = drawerLayout;
    this.textViewProdList = textViewProdList;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityProdListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityProdListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false stops the inflater from attaching the view, while a non-null parent still
    // supplies the layout parameters; the view is attached once, below, and only when asked.
    View root = inflater.inflate(R.layout.activity_prod_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityProdListBinding bind(@NonNull View rootView) {
    // The layout root must be a DrawerLayout, otherwise this cast throws ClassCastException before
    // any child lookup runs.
    DrawerLayout drawerLayout = (DrawerLayout) rootView;

    int id = R.id.textViewProdList;
    TextView textViewProdList = ViewBindings.findChildViewById(rootView, id);
    if (textViewProdList == null) {
      // Resolves the numeric id to its resource name so the exception text names the absent view.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new ActivityProdListBinding((DrawerLayout) rootView, drawerLayout, textViewProdList);
  }
}
