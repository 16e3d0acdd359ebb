/*
 * Binds a Toolbar-rooted layout with one image view. The toolbar is exposed as both rootView and
 * menuToolbar, and the image as menuToolbarLogo. The inflate overloads build it from
 * R.layout.menu_toolbar_button and defer to bind. bind casts the root first, then finds
 * menu_toolbar_logo, throwing with that resource name if it is missing.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torretro.android.core.R;

public final class MenuToolbarButtonBinding implements ViewBinding {
  @NonNull
  private final Toolbar rootView;

  @NonNull
  public final Toolbar menuToolbar;

  /**
   * Typed as ImageView; MenuToolbarBinding looks up the same id, menu_toolbar_logo, but types it
   * as LogoImageView.
   */
  @NonNull
  public final ImageView menuToolbarLogo;

  private MenuToolbarButtonBinding(@NonNull Toolbar rootView, @NonNull Toolbar menuToolbar,
      @NonNull ImageView menuToolbarLogo) {
    this.rootView = rootView;
    this.menuToolbar = menuToolbar;
    this.menuToolbarLogo = menuToolbarLogo;
  }

  @Override
  @NonNull
  public Toolbar getRoot() {
    return rootView;
  }

  @NonNull
  public static MenuToolbarButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MenuToolbarButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is fixed to false and addView below does the attaching, which needs a non-null parent
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.menu_toolbar_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MenuToolbarButtonBinding bind(@NonNull View rootView) {
    // Cast before the labeled block, so a root that is not a Toolbar throws ClassCastException
    // before the logo lookup.
    Toolbar menuToolbar = (Toolbar) rootView;

    int id;
    missingId: {
      id = R.id.menu_toolbar_logo;
      ImageView menuToolbarLogo = ViewBindings.findChildViewById(rootView, id);
      if (menuToolbarLogo == null) {
        break missingId;
      }

      return new MenuToolbarButtonBinding((Toolbar) rootView, menuToolbar, menuToolbarLogo);
    }
    // id can only be menu_toolbar_logo here, the single lookup made.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
