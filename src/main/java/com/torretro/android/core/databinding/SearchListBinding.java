/*
 * Wraps the search_list layout in an object that holds typed references to its views. Callers
 * either inflate the layout through one of the two inflate overloads, which both end in bind, or
 * pass a view they already hold to bind. bind checks each required child in a fixed order and
 * throws on the first one it cannot find. The private root and the public LinearLayout01 field
 * hold the same LinearLayout instance.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torretro.android.core.R;
import com.torretro.android.core.views.AppContextualMenu;

public final class SearchListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout LinearLayout01;

  @NonNull
  public final AppContextualMenu appContextualMenu;

  @NonNull
  public final TextView newEmpty;

  @NonNull
  public final ListView newList;

  private SearchListBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout LinearLayout01,
      @NonNull AppContextualMenu appContextualMenu, @NonNull TextView newEmpty,
      @NonNull ListView newList) {
    this.rootView = rootView;
    this.LinearLayout01 = LinearLayout01;
    this.appContextualMenu = appContextualMenu;
    this.newEmpty = newEmpty;
    this.newList = newList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here, so a given parent only supplies layout parameters. Attaching is
    // done separately below, which keeps the returned view the inflated layout root rather than
    // the parent.
    View root = inflater.inflate(R.layout.search_list, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, because addView is called on it
      // directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchListBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // The root is cast before any child lookup. A root that is not a LinearLayout therefore
      // fails with ClassCastException, not the missing-view exception.
      LinearLayout LinearLayout01 = (LinearLayout) rootView;

      // id always names the most recent lookup. When a lookup returns null, the break leaves the
      // block with id still pointing at that view, and the code after the block reports it.
      id = R.id.app_contextual_menu;
      AppContextualMenu appContextualMenu = ViewBindings.findChildViewById(rootView, id);
      if (appContextualMenu == null) {
        break missingId;
      }

      id = R.id.new_empty;
      TextView newEmpty = ViewBindings.findChildViewById(rootView, id);
      if (newEmpty == null) {
        break missingId;
      }

      id = R.id.new_list;
      ListView newList = ViewBindings.findChildViewById(rootView, id);
      if (newList == null) {
        break missingId;
      }

      return new SearchListBinding((LinearLayout) rootView, LinearLayout01, appContextualMenu,
          newEmpty, newList);
    }
    // Example: if new_empty is absent, the block exits with id equal to R.id.new_empty. The
    // message then reads "Missing required view with ID: " followed by a resource name of the form
    // package:id/new_empty.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
