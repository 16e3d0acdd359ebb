/*
 * Binds the searchable_toolbar layout, rooted at a Toolbar, to typed fields for back, search and
 * logo images plus a nested menu layout. The inflate overloads inflate the layout detached,
 * optionally add it to a parent, and always finish in bind. bind walks the required IDs in order
 * and throws a NullPointerException naming the first one it cannot find. The imageViewMenu child
 * is wrapped by WarningIconLayoutBinding.bind before being stored, and menuToolbar is the same
 * object as the root.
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
import com.torretro.android.core.views.custom.LogoImageView;

public final class SearchableToolbarBinding implements ViewBinding {
  @NonNull
  private final Toolbar rootView;

  @NonNull
  public final ImageView imageViewBack;

  /**
   * Nested binding over the included imageViewMenu view; the raw view is not kept in a separate
   * field.
   */
  @NonNull
  public final WarningIconLayoutBinding imageViewMenu;

  @NonNull
  public final ImageView imageViewSearch;

  /**
   * Typed as the project's LogoImageView, so the view under imageViewToolbarLogo must be that
   * class or the cast in bind throws.
   */
  @NonNull
  public final LogoImageView imageViewToolbarLogo;

  @NonNull
  public final Toolbar menuToolbar;

  private SearchableToolbarBinding(@NonNull Toolbar rootView, @NonNull ImageView imageViewBack,
      @NonNull WarningIconLayoutBinding imageViewMenu, @NonNull ImageView imageViewSearch,
      @NonNull LogoImageView imageViewToolbarLogo, @NonNull Toolbar menuToolbar) {
    this.rootView = rootView;
    this.imageViewBack = imageViewBack;
    this.imageViewMenu = imageViewMenu;
    this.imageViewSearch = imageViewSearch;
    this.imageViewToolbarLogo = imageViewToolbarLogo;
    this.menuToolbar = menuToolbar;
  }

  @Override
  @NonNull
  public Toolbar getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchableToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchableToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only influences the layout params chosen during inflation. Adding to the parent
    // is done afterwards, which keeps bind working on the inflated Toolbar itself.
    View root = inflater.inflate(R.layout.searchable_toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchableToolbarBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // id is reassigned before every lookup, so after a break it identifies exactly which view
      // was absent. Example: with imageViewSearch missing, id equals R.id.imageViewSearch and
      // later IDs are never checked.
      id = R.id.imageViewBack;
      ImageView imageViewBack = ViewBindings.findChildViewById(rootView, id);
      if (imageViewBack == null) {
        break missingId;
      }

      id = R.id.imageViewMenu;
      View imageViewMenu = ViewBindings.findChildViewById(rootView, id);
      if (imageViewMenu == null) {
        break missingId;
      }
      // The included layout's own children are resolved by WarningIconLayoutBinding.bind; this
      // method only checks that the outer view is present.
      WarningIconLayoutBinding binding_imageViewMenu = WarningIconLayoutBinding.bind(imageViewMenu);

      id = R.id.imageViewSearch;
      ImageView imageViewSearch = ViewBindings.findChildViewById(rootView, id);
      if (imageViewSearch == null) {
        break missingId;
      }

      id = R.id.imageViewToolbarLogo;
      LogoImageView imageViewToolbarLogo = ViewBindings.findChildViewById(rootView, id);
      if (imageViewToolbarLogo == null) {
        break missingId;
      }

      // The root doubles as menuToolbar. The cast throws ClassCastException if the layout root is
      // not a Toolbar, after all child lookups have already succeeded.
      Toolbar menuToolbar = (Toolbar) rootView;

      return new SearchableToolbarBinding((Toolbar) rootView, imageViewBack, binding_imageViewMenu,
          imageViewSearch, imageViewToolbarLogo, menuToolbar);
    }
    // The resource name looked up here turns the numeric ID into a readable package:id/name string
    // for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
