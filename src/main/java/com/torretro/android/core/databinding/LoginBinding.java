/*
 * Binds the login layout, whose root is a NestedScrollView, to public final fields: five buttons
 * plus signInOther, the email and password inputs, a RecyclerView with a SearchView, two text
 * views and a LinearLayout. inflate builds the tree from R.layout.login and hands it to bind. bind
 * finds each required child in a fixed order and throws on the first one that is missing, naming
 * its resource. The root fills two slots, the private rootView returned by getRoot and the public
 * loginLayoutScroll field, so both refer to the same object.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torretro.android.core.R;

public final class LoginBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final Button btnForgotPassword;

  @NonNull
  public final Button btnMicrosoftLogin;

  @NonNull
  public final Button btnProviderLogin;

  @NonNull
  public final Button btnSignIn;

  @NonNull
  public final Button btnSubscribe;

  @NonNull
  public final AppCompatEditText etloginEmail;

  @NonNull
  public final AppCompatEditText etloginPassword;

  @NonNull
  public final LinearLayout iLexiLogoImage;

  @NonNull
  public final RecyclerView ipList;

  @NonNull
  public final SearchView ipSearch;

  @NonNull
  public final TextView loginInstructions;

  @NonNull
  public final NestedScrollView loginLayoutScroll;

  @NonNull
  public final TextView searchText;

  @NonNull
  public final Button signInOther;

  /**
   * Takes every view already found; private, so the only way to get an instance is through bind or
   * one of the inflate overloads.
   */
  private LoginBinding(@NonNull NestedScrollView rootView, @NonNull Button btnForgotPassword,
      @NonNull Button btnMicrosoftLogin, @NonNull Button btnProviderLogin,
      @NonNull Button btnSignIn, @NonNull Button btnSubscribe,
      @NonNull AppCompatEditText etloginEmail, @NonNull AppCompatEditText etloginPassword,
      @NonNull LinearLayout iLexiLogoImage, @NonNull RecyclerView ipList,
      @NonNull SearchView ipSearch, @NonNull TextView loginInstructions,
      @NonNull NestedScrollView loginLayoutScroll, @NonNull TextView searchText,
      @NonNull Button signInOther) {
    this.rootView = rootView;
    this.btnForgotPassword = btnForgotPassword;
    this.btnMicrosoftLogin = btnMicrosoftLogin;
    this.btnProviderLogin = btnProviderLogin;
    this.btnSignIn = btnSignIn;
    this.btnSubscribe = btnSubscribe;
    this.etloginEmail = etloginEmail;
    this.etloginPassword = etloginPassword;
    this.iLexiLogoImage = iLexiLogoImage;
    this.ipList = ipList;
    this.ipSearch = ipSearch;
    this.loginInstructions = loginInstructions;
    this.loginLayoutScroll = loginLayoutScroll;
    this.searchText = searchText;
    this.signInOther = signInOther;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static LoginBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no container layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoginBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflated with attach set to false so the root can take layout params from parent without
    // being added twice; if attachToParent is true and parent is null, the addView call throws.
    View root = inflater.inflate(R.layout.login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be reported by name.
    int id;
    // Lookups run in this order, so when several views are missing the message names the earliest
    // one; for example, btnForgotPassword is reported before signInOther.
    missingId: {
      id = R.id.btnForgotPassword;
      Button btnForgotPassword = ViewBindings.findChildViewById(rootView, id);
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

      id = R.id.etloginEmail;
      AppCompatEditText etloginEmail = ViewBindings.findChildViewById(rootView, id);
      if (etloginEmail == null) {
        break missingId;
      }

      id = R.id.etloginPassword;
      AppCompatEditText etloginPassword = ViewBindings.findChildViewById(rootView, id);
      if (etloginPassword == null) {
        break missingId;
      }

      id = R.id.iLexiLogoImage;
      LinearLayout iLexiLogoImage = ViewBindings.findChildViewById(rootView, id);
      if (iLexiLogoImage == null) {
        break missingId;
      }

      // From here some layout ids use underscores (ip_list, ip_search, search_text, sign_in_other)
      // while the fields are camel case, so searching the layout by field name will not find these
      // ids.
      id = R.id.ip_list;
      RecyclerView ipList = ViewBindings.findChildViewById(rootView, id);
      if (ipList == null) {
        break missingId;
      }

      id = R.id.ip_search;
      SearchView ipSearch = ViewBindings.findChildViewById(rootView, id);
      if (ipSearch == null) {
        break missingId;
      }

      id = R.id.loginInstructions;
      TextView loginInstructions = ViewBindings.findChildViewById(rootView, id);
      if (loginInstructions == null) {
        break missingId;
      }

      // This slot is not looked up: it is the root itself, since findChildViewById only searches
      // below the root. If the root is not a NestedScrollView, this cast throws ClassCastException
      // before the last two lookups run.
      NestedScrollView loginLayoutScroll = (NestedScrollView) rootView;

      id = R.id.search_text;
      TextView searchText = ViewBindings.findChildViewById(rootView, id);
      if (searchText == null) {
        break missingId;
      }

      id = R.id.sign_in_other;
      Button signInOther = ViewBindings.findChildViewById(rootView, id);
      if (signInOther == null) {
        break missingId;
      }

      // Every argument is non-null here, because each null lookup has already left the block.
      return new LoginBinding((NestedScrollView) rootView, btnForgotPassword, btnMicrosoftLogin,
          btnProviderLogin, btnSignIn, btnSubscribe, etloginEmail, etloginPassword, iLexiLogoImage,
          ipList, ipSearch, loginInstructions, loginLayoutScroll, searchText, signInOther);
    }
    // Reached only by a break; id still holds the last id tried, which is the one that was
    // missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
