/*
 * Binds the disclaimer layout, a LinearLayout root containing a contextual menu, an accept button
 * and a WebView for the text. bind takes LinearLayout01 from the root and looks up the other three
 * children by ID. It returns a full binding or throws NullPointerException naming the first
 * missing ID.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torretro.android.core.R;
import com.torretro.android.core.views.AppContextualMenu;

public final class DisclaimerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Here LinearLayout01 is the root, so it and getRoot() are the same object. In
   * ContentPolicyBinding the field of the same name is a child instead.
   */
  @NonNull
  public final LinearLayout LinearLayout01;

  @NonNull
  public final AppContextualMenu appContextualMenu;

  @NonNull
  public final Button btnAcceptDisclaimer;

  @NonNull
  public final WebView wvDisclaimerText;

  private DisclaimerBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout LinearLayout01,
      @NonNull AppContextualMenu appContextualMenu, @NonNull Button btnAcceptDisclaimer,
      @NonNull WebView wvDisclaimerText) {
    this.rootView = rootView;
    this.LinearLayout01 = LinearLayout01;
    this.appContextualMenu = appContextualMenu;
    this.btnAcceptDisclaimer = btnAcceptDisclaimer;
    this.wvDisclaimerText = wvDisclaimerText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DisclaimerBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent, so the disclaimer view comes back unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DisclaimerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps inflate returning this layout's root, not parent, so the LinearLayout casts in
    // bind apply to the right view.
    View root = inflater.inflate(R.layout.disclaimer, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DisclaimerBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing ID is reported below.
    int id;
    missingId: {
      // No ID is assigned for this step, and it cannot break. Every break below follows an
      // assignment to id, so the handler never reads an unset value. A root that is not a
      // LinearLayout throws ClassCastException here.
      LinearLayout LinearLayout01 = (LinearLayout) rootView;

      id = R.id.app_contextual_menu;
      // The view at app_contextual_menu must be an AppContextualMenu, or the assignment throws
      // ClassCastException.
      AppContextualMenu appContextualMenu = ViewBindings.findChildViewById(rootView, id);
      if (appContextualMenu == null) {
        break missingId;
      }

      id = R.id.btnAcceptDisclaimer;
      Button btnAcceptDisclaimer = ViewBindings.findChildViewById(rootView, id);
      if (btnAcceptDisclaimer == null) {
        break missingId;
      }

      id = R.id.wvDisclaimerText;
      // The WebView is checked last, so it is reported only when the menu and the button were both
      // found.
      WebView wvDisclaimerText = ViewBindings.findChildViewById(rootView, id);
      if (wvDisclaimerText == null) {
        break missingId;
      }

      // LinearLayout01 and the cast root are passed separately but refer to one view.
      return new DisclaimerBinding((LinearLayout) rootView, LinearLayout01, appContextualMenu,
          btnAcceptDisclaimer, wvDisclaimerText);
    }
    // The message holds the full resource name of the first child that was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
