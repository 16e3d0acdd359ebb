/*
 * Binds the sign_in_help layout, whose root is a ScrollView, to typed fields for a toolbar with
 * back image and logo, two text views and a title view. The inflate overloads inflate the layout
 * without attaching it, optionally add it to a parent, and pass the root to bind. bind resolves
 * six children in a fixed order and throws a NullPointerException naming the first missing ID. The
 * toolbar here is a child found by ID, not the root.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torretro.android.core.R;
import com.torretro.android.core.views.custom.LogoImageView;

public final class SignInHelpBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ImageView imageViewBack;

  @NonNull
  public final Toolbar menuToolbar;

  @NonNull
  public final LogoImageView menuToolbarLogo;

  @NonNull
  public final TextView needHelpSigningInTextview;

  @NonNull
  public final TextView signInHelpTitleText;

  /**
   * Typed only as View, so any view class under titleView is accepted; the lookup in bind checks
   * only that it exists.
   */
  @NonNull
  public final View titleView;

  private SignInHelpBinding(@NonNull ScrollView rootView, @NonNull ImageView imageViewBack,
      @NonNull Toolbar menuToolbar, @NonNull LogoImageView menuToolbarLogo,
      @NonNull TextView needHelpSigningInTextview, @NonNull TextView signInHelpTitleText,
      @NonNull View titleView) {
    this.rootView = rootView;
    this.imageViewBack = imageViewBack;
    this.menuToolbar = menuToolbar;
    this.menuToolbarLogo = menuToolbarLogo;
    this.needHelpSigningInTextview = needHelpSigningInTextview;
    this.signInHelpTitleText = signInHelpTitleText;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static SignInHelpBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SignInHelpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so the ScrollView root is returned and bound. A given parent still decides
    // the layout params created for it.
    View root = inflater.inflate(R.layout.sign_in_help, parent, false);
    if (attachToParent) {
      // When attachToParent is true the parent must be non-null, as addView is called on it
      // unconditionally.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SignInHelpBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Each step writes its ID into id before searching. The first null result breaks out with
      // that ID, and no later lookups run.
      id = R.id.imageViewBack;
      ImageView imageViewBack = ViewBindings.findChildViewById(rootView, id);
      if (imageViewBack == null) {
        break missingId;
      }

      id = R.id.menu_toolbar;
      // The toolbar sits below the ScrollView and is found by ID. If it is absent, the failure
      // goes through the missing-view path rather than a cast.
      Toolbar menuToolbar = ViewBindings.findChildViewById(rootView, id);
      if (menuToolbar == null) {
        break missingId;
      }

      id = R.id.menu_toolbar_logo;
      LogoImageView menuToolbarLogo = ViewBindings.findChildViewById(rootView, id);
      if (menuToolbarLogo == null) {
        break missingId;
      }

      id = R.id.need_help_signing_in_textview;
      TextView needHelpSigningInTextview = ViewBindings.findChildViewById(rootView, id);
      if (needHelpSigningInTextview == null) {
        break missingId;
      }

      id = R.id.sign_in_help_title_text;
      // Example: with sign_in_help_title_text missing, the four earlier lookups pass, id becomes
      // R.id.sign_in_help_title_text, and titleView is never searched.
      TextView signInHelpTitleText = ViewBindings.findChildViewById(rootView, id);
      if (signInHelpTitleText == null) {
        break missingId;
      }

      id = R.id.titleView;
      View titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      // The ScrollView cast runs only after all six lookups succeed, so a root of another type
      // throws ClassCastException here.
      return new SignInHelpBinding((ScrollView) rootView, imageViewBack, menuToolbar,
          menuToolbarLogo, needHelpSigningInTextview, signInHelpTitleText, titleView);
    }
    // Converts the numeric ID into a package:id/name string so the exception names the missing
    // view readably.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
