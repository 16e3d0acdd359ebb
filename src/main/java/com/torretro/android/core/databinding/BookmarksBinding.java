/*
 * Binds the bookmarks layout to typed fields for its header menu, empty-message text and
 * RecyclerView. inflate produces the view tree and delegates to bind, which casts the root, then
 * finds the three children in order. It throws a NullPointerException naming the first id it
 * cannot find, so no partial binding is returned. The RecyclerView is only located here; nothing
 * in this code sets its adapter or layout manager.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torretro.android.core.R;
import com.torretro.android.core.views.AppContextualMenu;

public final class BookmarksBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout LinearLayout01;

  @NonNull
  public final AppContextualMenu appContextualMenu;

  @NonNull
  public final TextView emptyMessage;

  @NonNull
  public final RecyclerView recyclerView;

  private BookmarksBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout LinearLayout01,
      @NonNull AppContextualMenu appContextualMenu, @NonNull TextView emptyMessage,
      @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.LinearLayout01 = LinearLayout01;
    this.appContextualMenu = appContextualMenu;
    this.emptyMessage = emptyMessage;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BookmarksBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached with no parent, then binds; the caller adds the root to a container if
    // needed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BookmarksBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.bookmarks, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BookmarksBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be reported by name.
    int id;
    missingId: {
      // The root is taken directly, not searched for, because findChildViewById looks only among
      // descendants.
      LinearLayout LinearLayout01 = (LinearLayout) rootView;

      id = R.id.app_contextual_menu;
      AppContextualMenu appContextualMenu = ViewBindings.findChildViewById(rootView, id);
      if (appContextualMenu == null) {
        break missingId;
      }

      id = R.id.empty_message;
      TextView emptyMessage = ViewBindings.findChildViewById(rootView, id);
      if (emptyMessage == null) {
        break missingId;
      }

      // Last lookup: reaching the constructor below means the menu and the empty message were both
      // found.
      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      return new BookmarksBinding((LinearLayout) rootView, LinearLayout01, appContextualMenu,
          emptyMessage, recyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
