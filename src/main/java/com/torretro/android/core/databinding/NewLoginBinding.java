/*
 * Binds the views of the new_login layout, rooted in a NestedScrollView, to typed public fields so
 * callers reach the login buttons, email and password inputs, remember-me checkbox, divider views
 * and error view without their own lookups. Both inflate methods build the tree from
 * R.layout.new_login and pass its root to bind. bind finds each child by id in a fixed order,
 * wraps the wk_logo_layout child in a WkLogoLayoutBinding and hands everything to the private
 * constructor. The first id with no matching view stops binding with a NullPointerException naming
 * that id, so an instance exists only when every view was found.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.torretro.android.core.R;
import com.torretro.android.core.views.custom.LoginErrorView;

public final class NewLoginBinding implements ViewBinding {
  /**
   * Returned by getRoot and holds the same object as loginLayoutScroll, since bind passes the root
   * view for both.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final TextView btnForgotPassword;

  @NonNull
  public final Button btnMicrosoftLogin;

  @NonNull
  public final Button btnProviderLogin;

  @NonNull
  public final Button btnSignIn;

  @NonNull
  public final Button btnSubscribe;

  @NonNull
  public final TextInputLayout emailInputLayout;

  @NonNull
  public final TextView emailLabel;

  @NonNull
  public final TextInputEditText etloginEmail;

  @NonNull
  public final TextInputEditText etloginPassword;

  @NonNull
  public final ImageView iLexiLogoImage;

  @NonNull
  public final LoginErrorView loginErrorView;

  /**
   * The root view itself under its layout id, so this field and getRoot() return the same
   * NestedScrollView.
   */
  @NonNull
  public final NestedScrollView loginLayoutScroll;

  @NonNull
  public final TextView needHelpSigningIn;

  @NonNull
  public final TextView orDivider;

  @NonNull
  public final TextView orDivider1;

  @NonNull
  public final View orDividerLeft;

  @NonNull
  public final View orDividerLeft1;

  @NonNull
  public final View orDividerRight;

  @NonNull
  public final View orDividerRight1;

  @NonNull
  public final TextInputLayout passwordInputLayout;

  @NonNull
  public final LinearLayout passwordLayout;

  @NonNull
  public final MaterialCheckBox rememberMeCheckbox;

  @NonNull
  public final TextView rememberMeTitle;

  @NonNull
  public final TextView searchText;

  @NonNull
  public final TextView showPassword;

  @NonNull
  public final Button signInOther;

  @NonNull
  public final TextView signInTitle;

  /**
   * Holds a nested binding rather than a View, so the views inside the included logo block are
   * reached through this object's own fields.
   */
  @NonNull
  public final WkLogoLayoutBinding wkLogoLayout;

  /**
   * Private so that bind is the only way in, and bind calls it only after every lookup has
   * returned a view; every field is therefore non-null once an instance exists.
   */
  private NewLoginBinding(@NonNull NestedScrollView rootView, @NonNull TextView btnForgotPassword,
      @NonNull Button btnMicrosoftLogin, @NonNull Button btnProviderLogin,
      @NonNull Button btnSignIn, @NonNull Button btnSubscribe,
      @NonNull TextInputLayout emailInputLayout, @NonNull TextView emailLabel,
      @NonNull TextInputEditText etloginEmail, @NonNull TextInputEditText etloginPassword,
      @NonNull ImageView iLexiLogoImage, @NonNull LoginErrorView loginErrorView,
      @NonNull NestedScrollView loginLayoutScroll, @NonNull TextView needHelpSigningIn,
      @NonNull TextView orDivider, @NonNull TextView orDivider1, @NonNull View orDividerLeft,
      @NonNull View orDividerLeft1, @NonNull View orDividerRight, @NonNull View orDividerRight1,
      @NonNull TextInputLayout passwordInputLayout, @NonNull LinearLayout passwordLayout,
      @NonNull MaterialCheckBox rememberMeCheckbox, @NonNull TextView rememberMeTitle,
      @NonNull TextView searchText, @NonNull TextView showPassword, @NonNull Button signInOther,
      @NonNull TextView signInTitle, @NonNull WkLogoLayoutBinding wkLogoLayout) {
    this.rootView = rootView;
    this.btnForgotPassword = btnForgotPassword;
    this.btnMicrosoftLogin = btnMicrosoftLogin;
    this.btnProviderLogin = btnProviderLogin;
    this.btnSignIn = btnSignIn;
    this.btnSubscribe = btnSubscribe;
    this.emailInputLayout = emailInputLayout;
    this.emailLabel = emailLabel;
    this.etloginEmail = etloginEmail;
    this.etloginPassword = etloginPassword;
    this.iLexiLogoImage = iLexiLogoImage;
    this.loginErrorView = loginErrorView;
    this.loginLayoutScroll = loginLayoutScroll;
    this.needHelpSigningIn = needHelpSigningIn;
    this.orDivider = orDivider;
    this.orDivider1 = orDivider1;
    this.orDividerLeft = orDividerLeft;
    this.orDividerLeft1 = orDividerLeft1;
    this.orDividerRight = orDividerRight;
    this.orDividerRight1 = orDividerRight1;
    this.passwordInputLayout = passwordInputLayout;
    this.passwordLayout = passwordLayout;
    this.rememberMeCheckbox = rememberMeCheckbox;
    this.rememberMeTitle = rememberMeTitle;
    this.searchText = searchText;
    this.showPassword = showPassword;
    this.signInOther = signInOther;
    this.signInTitle = signInTitle;
    this.wkLogoLayout = wkLogoLayout;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  /**
   * With no parent, the inflater has no container to build LayoutParams for the layout root, so
   * the root's layout_ attributes are not applied until the caller adds it somewhere.
   */
  @NonNull
  public static NewLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NewLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here so the inflater returns the layout root rather than the
    // parent, which is the view bind must receive; the parent only supplies LayoutParams.
    View root = inflater.inflate(R.layout.new_login, parent, false);
    // A null parent is allowed only when attachToParent is false, because this branch calls
    // addView on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewLoginBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so after a break it names exactly the view that was
    // not found.
    int id;
    // Each failed lookup breaks out of this block to the throw below; the block ends only by
    // returning a finished binding.
    missingId: {
      id = R.id.btnForgotPassword;
      TextView btnForgotPassword = ViewBindings.findChildViewById(rootView, id);
      if (btnForgotPassword == null) {
        break missingId;
      }

      id = R.id.btnMicrosoftLogin;
      Button btnMicrosoftLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnMicrosoftLogin == null) {
        break missingId;
      }

      id = R.id.btnProviderLogin;
      Button btnProviderLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnProviderLogin == null) {
        break missingId;
      }

      id = R.id.btnSignIn;
      Button btnSignIn = ViewBindings.findChildViewById(rootView, id);
      if (btnSignIn == null) {
        break missingId;
      }

      id = R.id.btnSubscribe;
      Button btnSubscribe = ViewBindings.findChildViewById(rootView, id);
      if (btnSubscribe == null) {
        break missingId;
      }

      id = R.id.email_input_layout;
      TextInputLayout emailInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (emailInputLayout == null) {
        break missingId;
      }

      id = R.id.email_label;
      TextView emailLabel = ViewBindings.findChildViewById(rootView, id);
      if (emailLabel == null) {
        break missingId;
      }

      id = R.id.etloginEmail;
      TextInputEditText etloginEmail = ViewBindings.findChildViewById(rootView, id);
      if (etloginEmail == null) {
        break missingId;
      }

      id = R.id.etloginPassword;
      TextInputEditText etloginPassword = ViewBindings.findChildViewById(rootView, id);
      if (etloginPassword == null) {
        break missingId;
      }

      id = R.id.iLexiLogoImage;
      ImageView iLexiLogoImage = ViewBindings.findChildViewById(rootView, id);
      if (iLexiLogoImage == null) {
        break missingId;
      }

      id = R.id.loginErrorView;
      LoginErrorView loginErrorView = ViewBindings.findChildViewById(rootView, id);
      if (loginErrorView == null) {
        break missingId;
      }

      // The layout root carries this id itself, so it is cast instead of searched for among the
      // children; a root that is not a NestedScrollView raises ClassCastException here.
      NestedScrollView loginLayoutScroll = (NestedScrollView) rootView;

      id = R.id.need_help_signing_in;
      TextView needHelpSigningIn = ViewBindings.findChildViewById(rootView, id);
      if (needHelpSigningIn == null) {
        break missingId;
      }

      id = R.id.or_divider;
      TextView orDivider = ViewBindings.findChildViewById(rootView, id);
      if (orDivider == null) {
        break missingId;
      }

      id = R.id.or_divider_1;
      TextView orDivider1 = ViewBindings.findChildViewById(rootView, id);
      if (orDivider1 == null) {
        break missingId;
      }

      id = R.id.or_divider_left;
      View orDividerLeft = ViewBindings.findChildViewById(rootView, id);
      if (orDividerLeft == null) {
        break missingId;
      }

      id = R.id.or_divider_left_1;
      View orDividerLeft1 = ViewBindings.findChildViewById(rootView, id);
      if (orDividerLeft1 == null) {
        break missingId;
      }

      id = R.id.or_divider_right;
      View orDividerRight = ViewBindings.findChildViewById(rootView, id);
      if (orDividerRight == null) {
        break missingId;
      }

      id = R.id.or_divider_right_1;
      View orDividerRight1 = ViewBindings.findChildViewById(rootView, id);
      if (orDividerRight1 == null) {
        break missingId;
      }

      id = R.id.password_input_layout;
      TextInputLayout passwordInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (passwordInputLayout == null) {
        break missingId;
      }

      id = R.id.password_layout;
      LinearLayout passwordLayout = ViewBindings.findChildViewById(rootView, id);
      if (passwordLayout == null) {
        break missingId;
      }

      id = R.id.remember_me_checkbox;
      MaterialCheckBox rememberMeCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (rememberMeCheckbox == null) {
        break missingId;
      }

      id = R.id.rememberMeTitle;
      TextView rememberMeTitle = ViewBindings.findChildViewById(rootView, id);
      if (rememberMeTitle == null) {
        break missingId;
      }

      id = R.id.search_text;
      TextView searchText = ViewBindings.findChildViewById(rootView, id);
      if (searchText == null) {
        break missingId;
      }

      id = R.id.showPassword;
      TextView showPassword = ViewBindings.findChildViewById(rootView, id);
      if (showPassword == null) {
        break missingId;
      }

      id = R.id.sign_in_other;
      Button signInOther = ViewBindings.findChildViewById(rootView, id);
      if (signInOther == null) {
        break missingId;
      }

      id = R.id.sign_in_title;
      TextView signInTitle = ViewBindings.findChildViewById(rootView, id);
      if (signInTitle == null) {
        break missingId;
      }

      id = R.id.wk_logo_layout;
      // Found as a plain View because the id marks an included layout; the nested bind below turns
      // it into the typed binding that is stored.
      View wkLogoLayout = ViewBindings.findChildViewById(rootView, id);
      if (wkLogoLayout == null) {
        break missingId;
      }
      WkLogoLayoutBinding binding_wkLogoLayout = WkLogoLayoutBinding.bind(wkLogoLayout);

      // Reached only when every lookup above has returned a view; the root is cast once more for
      // the rootView argument.
      return new NewLoginBinding((NestedScrollView) rootView, btnForgotPassword, btnMicrosoftLogin,
          btnProviderLogin, btnSignIn, btnSubscribe, emailInputLayout, emailLabel, etloginEmail,
          etloginPassword, iLexiLogoImage, loginErrorView, loginLayoutScroll, needHelpSigningIn,
          orDivider, orDivider1, orDividerLeft, orDividerLeft1, orDividerRight, orDividerRight1,
          passwordInputLayout, passwordLayout, rememberMeCheckbox, rememberMeTitle, searchText,
          showPassword, signInOther, signInTitle, binding_wkLogoLayout);
    }
    // Example: if the layout lacks etloginEmail, the loop breaks with id set to R.id.etloginEmail
    // and the message reads "Missing required view with ID: " followed by a resource name of the
    // form package:id/etloginEmail.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
