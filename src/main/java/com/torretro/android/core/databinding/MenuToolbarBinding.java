/*
 * Binds a Toolbar-rooted layout that holds one LogoImageView. The toolbar is exposed twice, as
 * rootView for getRoot and as menuToolbar, and the logo as menuToolbarLogo. The inflate overloads
 * build it from R.layout.menu_toolbar and defer to bind. bind casts the root first and then looks
 * up menu_toolbar_logo, throwing with its resource name if it is absent.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torretro.android.core.R;
import com.torretro.android.core.views.custom.LogoImageView;

public final class MenuToolbarBinding implements ViewBinding {
  @NonNull
  private final Toolbar rootView;

  @NonNull
  public final Toolbar menuToolbar;

  @NonNull
  public final LogoImageView menuToolbarLogo;

  private MenuToolbarBinding(@NonNull Toolbar rootView, @NonNull Toolbar menuToolbar,
      @NonNull LogoImageView menuToolbarLogo) {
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
  public static MenuToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MenuToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is fixed to false and addView below does the attaching, which requires a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.menu_toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MenuToolbarBinding bind(@NonNull View rootView) {
    // The cast runs before the labeled block, so a non-Toolbar root throws ClassCastException
    // before any lookup.
    Toolbar menuToolbar = (Toolbar) rootView;

    int id;
    missingId: {
      id = R.id.menu_toolbar_logo;
      // The found view must be a LogoImageView; a view of another type with this id fails at this
      // assignment.
      LogoImageView menuToolbarLogo = ViewBindings.findChildViewById(rootView, id);
      if (menuToolbarLogo == null) {
        break missingId;
      }

      return new MenuToolbarBinding((Toolbar) rootView, menuToolbar, menuToolbarLogo);
    }
    // id can only hold menu_toolbar_logo here, since that is the one lookup made.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
