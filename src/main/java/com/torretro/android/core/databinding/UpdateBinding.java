/*
 * Binds the update layout, a LinearLayout screen with an AppContextualMenu, two AutoResizeButtons,
 * a ListView and a message TextView. inflate builds the tree and gives it to bind. bind casts the
 * root, stores it also as LinearLayout01, and looks up the five children in order. Any missing
 * child stops bind with a NullPointerException naming that child; otherwise each view is exposed
 * through a final public field.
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
import com.torretro.android.core.ui.AutoResizeButton;
import com.torretro.android.core.views.AppContextualMenu;

public final class UpdateBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * This holds the same object as rootView, because bind fills it from the cast root.
   */
  @NonNull
  public final LinearLayout LinearLayout01;

  @NonNull
  public final AppContextualMenu appContextualMenu;

  @NonNull
  public final AutoResizeButton btnBeginUpdates;

  @NonNull
  public final AutoResizeButton btnSelectAll;

  @NonNull
  public final ListView newList;

  @NonNull
  public final TextView textViewMessage;

  /**
   * The constructor is private, so instances exist only after bind has found every view, and none
   * of the fields is ever null.
   */
  private UpdateBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout LinearLayout01,
      @NonNull AppContextualMenu appContextualMenu, @NonNull AutoResizeButton btnBeginUpdates,
      @NonNull AutoResizeButton btnSelectAll, @NonNull ListView newList,
      @NonNull TextView textViewMessage) {
    this.rootView = rootView;
    this.LinearLayout01 = LinearLayout01;
    this.appContextualMenu = appContextualMenu;
    this.btnBeginUpdates = btnBeginUpdates;
    this.btnSelectAll = btnSelectAll;
    this.newList = newList;
    this.textViewMessage = textViewMessage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UpdateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UpdateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with parent but unattached gives the root layout params from parent;
    // attachToParent true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.update, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UpdateBinding bind(@NonNull View rootView) {
    // The cast precedes the lookups, so a root that is not a LinearLayout fails with
    // ClassCastException before any missing child could be reported.
    LinearLayout LinearLayout01 = (LinearLayout) rootView;

    int id;
    // id is reassigned before each of the five lookups; after a break it names the first child not
    // found, for example R.id.btnSelectAll when the menu and btnBeginUpdates exist but
    // btnSelectAll does not.
    missingId: {
      id = R.id.app_contextual_menu;
      AppContextualMenu appContextualMenu = ViewBindings.findChildViewById(rootView, id);
      if (appContextualMenu == null) {
        break missingId;
      }

      id = R.id.btnBeginUpdates;
      AutoResizeButton btnBeginUpdates = ViewBindings.findChildViewById(rootView, id);
      if (btnBeginUpdates == null) {
        break missingId;
      }

      id = R.id.btnSelectAll;
      AutoResizeButton btnSelectAll = ViewBindings.findChildViewById(rootView, id);
      if (btnSelectAll == null) {
        break missingId;
      }

      id = R.id.new_list;
      ListView newList = ViewBindings.findChildViewById(rootView, id);
      if (newList == null) {
        break missingId;
      }

      id = R.id.textViewMessage;
      TextView textViewMessage = ViewBindings.findChildViewById(rootView, id);
      if (textViewMessage == null) {
        break missingId;
      }

      // rootView is cast again here, which cannot fail because the same cast already succeeded at
      // the start of bind.
      return new UpdateBinding((LinearLayout) rootView, LinearLayout01, appContextualMenu,
          btnBeginUpdates, btnSelectAll, newList, textViewMessage);
    }
    // getResourceName converts the stored numeric id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
