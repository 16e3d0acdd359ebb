/*
 * Binds the no_database layout, rooted in a ConstraintLayout, to typed fields for its contextual
 * menu, download and renew text views, linear container, loader, module text and an included
 * progress block. inflate builds the tree from R.layout.no_database and passes the root to bind.
 * bind looks each child up by id and throws a NullPointerException naming the first id with no
 * view; the private constructor runs only when every lookup succeeded.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torretro.android.core.R;
import com.torretro.android.core.views.AppContextualMenu;

public final class NoDatabaseBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppContextualMenu appContextualMenu;

  @NonNull
  public final TextView btnDownload;

  @NonNull
  public final TextView btnRenew;

  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final ProgressBar loader;

  /**
   * Stores the binding built by UpdateProgressLayoutBinding.bind from the included view, not the
   * view itself.
   */
  @NonNull
  public final UpdateProgressLayoutBinding progressLayout;

  @NonNull
  public final TextView tvModule;

  private NoDatabaseBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppContextualMenu appContextualMenu, @NonNull TextView btnDownload,
      @NonNull TextView btnRenew, @NonNull LinearLayout linearLayout, @NonNull ProgressBar loader,
      @NonNull UpdateProgressLayoutBinding progressLayout, @NonNull TextView tvModule) {
    this.rootView = rootView;
    this.appContextualMenu = appContextualMenu;
    this.btnDownload = btnDownload;
    this.btnRenew = btnRenew;
    this.linearLayout = linearLayout;
    this.loader = loader;
    this.progressLayout = progressLayout;
    this.tvModule = tvModule;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NoDatabaseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NoDatabaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is the layout root that bind expects; when
    // attachToParent is true the parent must be non-null, since addView is called on it.
    View root = inflater.inflate(R.layout.no_database, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NoDatabaseBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the lookup in progress, so a break sends the exact missing id to the throw
    // after the block.
    missingId: {
      id = R.id.app_contextual_menu;
      AppContextualMenu appContextualMenu = ViewBindings.findChildViewById(rootView, id);
      if (appContextualMenu == null) {
        break missingId;
      }

      id = R.id.btnDownload;
      TextView btnDownload = ViewBindings.findChildViewById(rootView, id);
      if (btnDownload == null) {
        break missingId;
      }

      id = R.id.btnRenew;
      TextView btnRenew = ViewBindings.findChildViewById(rootView, id);
      if (btnRenew == null) {
        break missingId;
      }

      id = R.id.linearLayout;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.loader;
      ProgressBar loader = ViewBindings.findChildViewById(rootView, id);
      if (loader == null) {
        break missingId;
      }

      id = R.id.progressLayout;
      View progressLayout = ViewBindings.findChildViewById(rootView, id);
      if (progressLayout == null) {
        break missingId;
      }
      // The nested bind runs before tvModule is looked up, so anything it raises surfaces before
      // tvModule is checked.
      UpdateProgressLayoutBinding binding_progressLayout = UpdateProgressLayoutBinding.bind(progressLayout);

      id = R.id.tvModule;
      TextView tvModule = ViewBindings.findChildViewById(rootView, id);
      if (tvModule == null) {
        break missingId;
      }

      return new NoDatabaseBinding((ConstraintLayout) rootView, appContextualMenu, btnDownload,
          btnRenew, linearLayout, loader, binding_progressLayout, tvModule);
    }
    // Example: a layout without btnRenew breaks with id equal to R.id.btnRenew, giving "Missing
    // required view with ID: " plus a name of the form package:id/btnRenew.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
