/*
 * Binds the books layout: a LinearLayout root holding the header menu and a list of type
 * TouchInterceptor. inflate creates the views and calls bind, which uses the root as
 * LinearLayout01. bind then finds the menu and the list by id and throws a NullPointerException
 * naming the first one missing.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torretro.android.core.R;
import com.torretro.android.core.TouchInterceptor;
import com.torretro.android.core.views.AppContextualMenu;

public final class BooksBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout LinearLayout01;

  @NonNull
  public final AppContextualMenu appContextualMenu;

  @NonNull
  public final TouchInterceptor newList;

  private BooksBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout LinearLayout01,
      @NonNull AppContextualMenu appContextualMenu, @NonNull TouchInterceptor newList) {
    this.rootView = rootView;
    this.LinearLayout01 = LinearLayout01;
    this.appContextualMenu = appContextualMenu;
    this.newList = newList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BooksBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BooksBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // parent only provides layout params during inflation; the branch below attaches the root, and
    // it needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.books, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BooksBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be reported by name.
    int id;
    missingId: {
      LinearLayout LinearLayout01 = (LinearLayout) rootView;

      id = R.id.app_contextual_menu;
      AppContextualMenu appContextualMenu = ViewBindings.findChildViewById(rootView, id);
      if (appContextualMenu == null) {
        break missingId;
      }

      id = R.id.new_list;
      TouchInterceptor newList = ViewBindings.findChildViewById(rootView, id);
      if (newList == null) {
        break missingId;
      }

      return new BooksBinding((LinearLayout) rootView, LinearLayout01, appContextualMenu, newList);
    }
    // Runs only after a break. If the menu is missing, the list is never looked up, and the
    // message names app_contextual_menu.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
