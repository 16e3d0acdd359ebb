/*
 * Binds a toolbar layout whose root is an AppCompat Toolbar, exposing a back image, a logo view, a
 * jump text view and an included layout found under the imageViewMenu ID. bind walks the children
 * in a fixed order and wraps the included layout in WarningIconLayoutBinding before building the
 * instance. The root Toolbar is stored both privately for getRoot and as the public menuToolbar
 * field.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torretro.android.core.R;
import com.torretro.android.core.views.custom.LogoImageView;

public final class MonographToolbarBinding implements ViewBinding {
  @NonNull
  private final Toolbar rootView;

  @NonNull
  public final ImageView imageViewBack;

  /**
   * Holds the nested binding of the included layout found under R.id.imageViewMenu, not the view
   * itself.
   */
  @NonNull
  public final WarningIconLayoutBinding imageViewMenu;

  @NonNull
  public final LogoImageView imageViewToolbarLogo;

  @NonNull
  public final Toolbar menuToolbar;

  @NonNull
  public final TextView textViewJump;

  private MonographToolbarBinding(@NonNull Toolbar rootView, @NonNull ImageView imageViewBack,
      @NonNull WarningIconLayoutBinding imageViewMenu,
      @NonNull LogoImageView imageViewToolbarLogo, @NonNull Toolbar menuToolbar,
      @NonNull TextView textViewJump) {
    this.rootView = rootView;
    this.imageViewBack = imageViewBack;
    this.imageViewMenu = imageViewMenu;
    this.imageViewToolbarLogo = imageViewToolbarLogo;
    this.menuToolbar = menuToolbar;
    this.textViewJump = textViewJump;
  }

  @Override
  @NonNull
  public Toolbar getRoot() {
    return rootView;
  }

  @NonNull
  public static MonographToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MonographToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.monograph_toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MonographToolbarBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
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
      // The included view is bound immediately. A failure inside WarningIconLayoutBinding.bind
      // therefore surfaces from here, with that class's own exception, before the logo and jump
      // lookups run.
      WarningIconLayoutBinding imageViewMenuBinding = WarningIconLayoutBinding.bind(imageViewMenu);

      id = R.id.imageViewToolbarLogo;
      LogoImageView imageViewToolbarLogo = ViewBindings.findChildViewById(rootView, id);
      if (imageViewToolbarLogo == null) {
        break missingId;
      }

      // Taken from the root without a lookup, so it does not touch id; the cast throws
      // ClassCastException if the layout root is not a Toolbar.
      Toolbar menuToolbar = (Toolbar) rootView;

      id = R.id.textViewJump;
      TextView textViewJump = ViewBindings.findChildViewById(rootView, id);
      if (textViewJump == null) {
        break missingId;
      }

      return new MonographToolbarBinding((Toolbar) rootView, imageViewBack, imageViewMenuBinding,
          imageViewToolbarLogo, menuToolbar, textViewJump);
    }
    // Only reached via break, so id names whichever child was first found missing, in the lookup
    // order back, menu, logo, jump.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
