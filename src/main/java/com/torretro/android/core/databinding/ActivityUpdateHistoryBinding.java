/*
 * Wraps the activity_update_history layout, whose root is a DrawerLayout, in an object that
 * exposes each required child view as a final field. inflate builds the view tree and hands it to
 * bind, or callers can pass an existing tree to bind directly. bind looks up each child by ID in a
 * fixed order and passes them all to the private constructor. The toolbar is held as its own
 * MenuToolbarBinding. Once built, the binding holds nothing but these fixed references.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torretro.android.core.R;
import com.torretro.android.core.views.AppContextualMenu;

public final class ActivityUpdateHistoryBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final AppContextualMenu contentUpdateHistory;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final MenuToolbarBinding menuToolbar;

  @NonNull
  public final RecyclerView recyclerViewUpdatedModulesHistory;

  @NonNull
  public final TextView textViewDatasetContent;

  @NonNull
  public final TextView textViewUpdateStatus;

  @NonNull
  public final TextView textViewUpdatedModules;

  private ActivityUpdateHistoryBinding(@NonNull DrawerLayout rootView,
      @NonNull AppContextualMenu contentUpdateHistory, @NonNull DrawerLayout drawerLayout,
      @NonNull MenuToolbarBinding menuToolbar,
      @NonNull RecyclerView recyclerViewUpdatedModulesHistory,
      @NonNull TextView textViewDatasetContent, @NonNull TextView textViewUpdateStatus,
      @NonNull TextView textViewUpdatedModules) {
    this.rootView = rootView;
    this.contentUpdateHistory = contentUpdateHistory;
    this.drawerLayout = drawerLayout;
    this.menuToolbar = menuToolbar;
    this.recyclerViewUpdatedModulesHistory = recyclerViewUpdatedModulesHistory;
    this.textViewDatasetContent = textViewDatasetContent;
    this.textViewUpdateStatus = textViewUpdateStatus;
    this.textViewUpdatedModules = textViewUpdatedModules;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityUpdateHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent and false mean the root comes back detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityUpdateHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so attachment is left to the addView below. The parent is still
    // passed so the inflater can build the root's layout params from it.
    View root = inflater.inflate(R.layout.activity_update_history, parent, false);
    if (attachToParent) {
      // If attachToParent is true and parent is null, this call throws a NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityUpdateHistoryBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      id = R.id.content_update_history;
      AppContextualMenu contentUpdateHistory = ViewBindings.findChildViewById(rootView, id);
      if (contentUpdateHistory == null) {
        break missingId;
      }

      // The cast runs after the first lookup, so a missing content_update_history is reported
      // before a root of the wrong type. A root of the wrong type would throw ClassCastException
      // here.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.menu_toolbar;
      View menuToolbar = ViewBindings.findChildViewById(rootView, id);
      if (menuToolbar == null) {
        break missingId;
      }
      // The included toolbar view is wrapped in its own binding, so callers reach its children
      // through menuToolbar.
      MenuToolbarBinding binding_menuToolbar = MenuToolbarBinding.bind(menuToolbar);

      id = R.id.recyclerViewUpdatedModulesHistory;
      RecyclerView recyclerViewUpdatedModulesHistory = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewUpdatedModulesHistory == null) {
        break missingId;
      }

      id = R.id.textViewDatasetContent;
      TextView textViewDatasetContent = ViewBindings.findChildViewById(rootView, id);
      if (textViewDatasetContent == null) {
        break missingId;
      }

      id = R.id.textViewUpdateStatus;
      TextView textViewUpdateStatus = ViewBindings.findChildViewById(rootView, id);
      if (textViewUpdateStatus == null) {
        break missingId;
      }

      id = R.id.textViewUpdatedModules;
      TextView textViewUpdatedModules = ViewBindings.findChildViewById(rootView, id);
      if (textViewUpdatedModules == null) {
        break missingId;
      }

      return new ActivityUpdateHistoryBinding((DrawerLayout) rootView, contentUpdateHistory,
          drawerLayout, binding_menuToolbar, recyclerViewUpdatedModulesHistory,
          textViewDatasetContent, textViewUpdateStatus, textViewUpdatedModules);
    }
    // This is reached only by a break. id still holds the ID of the first lookup that returned
    // null, for example R.id.textViewUpdateStatus if that view is absent, and getResourceName
    // turns it into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
