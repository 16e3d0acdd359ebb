/*
 * Binds the layout_login_error layout, a ConstraintLayout root with two ImageViews and five
 * TextViews, and exposes them as public fields. The inflate overloads inflate without letting the
 * inflater attach, add the root to the parent only when asked, and pass it to bind. bind resolves
 * each child by id in declaration order and either returns a fully populated instance or throws a
 * NullPointerException naming the first id it could not find.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torretro.android.core.R;

public final class LayoutLoginErrorBinding implements ViewBinding {
  /**
   * Held as a ConstraintLayout since bind casts the root to that class; any other root class fails
   * there with ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView closeErrorBtn;

  @NonNull
  public final ImageView errorImageView;

  @NonNull
  public final TextView errorMessageWithLink;

  @NonNull
  public final TextView errorText1;

  @NonNull
  public final TextView errorText3;

  @NonNull
  public final TextView loginErrorTitleTv;

  @NonNull
  public final TextView textView7;

  /**
   * Private, so bind is the only way to build an instance and every argument has already been
   * checked for null.
   */
  private LayoutLoginErrorBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView closeErrorBtn, @NonNull ImageView errorImageView,
      @NonNull TextView errorMessageWithLink, @NonNull TextView errorText1,
      @NonNull TextView errorText3, @NonNull TextView loginErrorTitleTv,
      @NonNull TextView textView7) {
    this.rootView = rootView;
    this.closeErrorBtn = closeErrorBtn;
    this.errorImageView = errorImageView;
    this.errorMessageWithLink = errorMessageWithLink;
    this.errorText1 = errorText1;
    this.errorText3 = errorText3;
    this.loginErrorTitleTv = loginErrorTitleTv;
    this.textView7 = textView7;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutLoginErrorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutLoginErrorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; the root is added by hand below, which requires
    // a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_login_error, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutLoginErrorBinding bind(@NonNull View rootView) {
    // id always holds the view being looked up, so a missing one can be named in the error.
    int id;
    missingId: {
      id = R.id.closeErrorBtn;
      ImageView closeErrorBtn = ViewBindings.findChildViewById(rootView, id);
      if (closeErrorBtn == null) {
        break missingId;
      }

      id = R.id.errorImageView;
      ImageView errorImageView = ViewBindings.findChildViewById(rootView, id);
      if (errorImageView == null) {
        break missingId;
      }

      id = R.id.errorMessageWithLink;
      TextView errorMessageWithLink = ViewBindings.findChildViewById(rootView, id);
      if (errorMessageWithLink == null) {
        break missingId;
      }

      id = R.id.errorText1;
      TextView errorText1 = ViewBindings.findChildViewById(rootView, id);
      if (errorText1 == null) {
        break missingId;
      }

      // Reached only after errorText1 was found, so if both text views are absent the message
      // names errorText1, not errorText3.
      id = R.id.errorText3;
      TextView errorText3 = ViewBindings.findChildViewById(rootView, id);
      if (errorText3 == null) {
        break missingId;
      }

      id = R.id.loginErrorTitleTv;
      TextView loginErrorTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (loginErrorTitleTv == null) {
        break missingId;
      }

      id = R.id.textView7;
      TextView textView7 = ViewBindings.findChildViewById(rootView, id);
      if (textView7 == null) {
        break missingId;
      }

      // The cast comes after all seven lookups, so a missing child is reported before a wrong root
      // class would be.
      return new LayoutLoginErrorBinding((ConstraintLayout) rootView, closeErrorBtn,
          errorImageView, errorMessageWithLink, errorText1, errorText3, loginErrorTitleTv,
          textView7);
    }
    // Reached only through break missingId, never after the return above, so this path always ends
    // in an exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
