/*
 * Binds the contact_information layout, a ScrollView root holding fourteen required child views,
 * to final typed fields. inflate creates the view hierarchy and passes it to bind. bind looks up
 * each child by id beneath the root and builds the binding only once all fourteen are found. The
 * first id that cannot be found stops binding with a NullPointerException naming that id's
 * resource, so the layout and these fields must stay in step.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torretro.android.core.R;
import com.torretro.android.core.views.AppContextualMenu;

public final class ContactInformationBinding implements ViewBinding {
  /**
   * Root of the inflated hierarchy and the value of getRoot; every child field below was found
   * beneath it.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final LinearLayout LinearLayout01;

  @NonNull
  public final AppContextualMenu appContextualMenu;

  @NonNull
  public final Button btnFacebook;

  @NonNull
  public final Button btnTwitter;

  @NonNull
  public final ImageView ivLexiLogo;

  @NonNull
  public final TextView lexiAddress1;

  @NonNull
  public final TextView lexiAddress2;

  @NonNull
  public final TextView timings;

  @NonNull
  public final TextView tvInternational;

  @NonNull
  public final TextView tvInternationalTxt;

  @NonNull
  public final TextView tvLocalPhoneNumber;

  @NonNull
  public final TextView tvPackageName;

  @NonNull
  public final TextView tvTollFree;

  @NonNull
  public final TextView tvTollFreeTxt;

  private ContactInformationBinding(@NonNull ScrollView rootView,
      @NonNull LinearLayout LinearLayout01, @NonNull AppContextualMenu appContextualMenu,
      @NonNull Button btnFacebook, @NonNull Button btnTwitter, @NonNull ImageView ivLexiLogo,
      @NonNull TextView lexiAddress1, @NonNull TextView lexiAddress2, @NonNull TextView timings,
      @NonNull TextView tvInternational, @NonNull TextView tvInternationalTxt,
      @NonNull TextView tvLocalPhoneNumber, @NonNull TextView tvPackageName,
      @NonNull TextView tvTollFree, @NonNull TextView tvTollFreeTxt) {
    this.rootView = rootView;
    this.LinearLayout01 = LinearLayout01;
    this.appContextualMenu = appContextualMenu;
    this.btnFacebook = btnFacebook;
    this.btnTwitter = btnTwitter;
    this.ivLexiLogo = ivLexiLogo;
    this.lexiAddress1 = lexiAddress1;
    this.lexiAddress2 = lexiAddress2;
    this.timings = timings;
    this.tvInternational = tvInternational;
    this.tvInternationalTxt = tvInternationalTxt;
    this.tvLocalPhoneNumber = tvLocalPhoneNumber;
    this.tvPackageName = tvPackageName;
    this.tvTollFree = tvTollFree;
    this.tvTollFreeTxt = tvTollFreeTxt;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ContactInformationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContactInformationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false returns the ScrollView itself; with attachToParent true, parent must be non-null or
    // addView throws.
    View root = inflater.inflate(R.layout.contact_information, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContactInformationBinding bind(@NonNull View rootView) {
    // id always holds the id being searched, so when a lookup breaks out of the block, id names
    // the view that was missing.
    int id;
    missingId: {
      // Lookups run in field order and stop at the first miss. For example, if btnFacebook and
      // timings were both absent, only btnFacebook's resource name is reported.
      id = R.id.LinearLayout01;
      LinearLayout LinearLayout01 = ViewBindings.findChildViewById(rootView, id);
      if (LinearLayout01 == null) {
        break missingId;
      }

      id = R.id.app_contextual_menu;
      // findChildViewById returns an unchecked generic type, so a view of another class under this
      // id fails with ClassCastException at this assignment rather than with the missing-id error.
      AppContextualMenu appContextualMenu = ViewBindings.findChildViewById(rootView, id);
      if (appContextualMenu == null) {
        break missingId;
      }

      id = R.id.btnFacebook;
      Button btnFacebook = ViewBindings.findChildViewById(rootView, id);
      if (btnFacebook == null) {
        break missingId;
      }

      id = R.id.btnTwitter;
      Button btnTwitter = ViewBindings.findChildViewById(rootView, id);
      if (btnTwitter == null) {
        break missingId;
      }

      id = R.id.ivLexiLogo;
      ImageView ivLexiLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivLexiLogo == null) {
        break missingId;
      }

      id = R.id.lexiAddress1;
      TextView lexiAddress1 = ViewBindings.findChildViewById(rootView, id);
      if (lexiAddress1 == null) {
        break missingId;
      }

      id = R.id.lexiAddress2;
      TextView lexiAddress2 = ViewBindings.findChildViewById(rootView, id);
      if (lexiAddress2 == null) {
        break missingId;
      }

      id = R.id.timings;
      TextView timings = ViewBindings.findChildViewById(rootView, id);
      if (timings == null) {
        break missingId;
      }

      id = R.id.tvInternational;
      TextView tvInternational = ViewBindings.findChildViewById(rootView, id);
      if (tvInternational == null) {
        break missingId;
      }

      id = R.id.tvInternationalTxt;
      TextView tvInternationalTxt = ViewBindings.findChildViewById(rootView, id);
      if (tvInternationalTxt == null) {
        break missingId;
      }

      id = R.id.tvLocalPhoneNumber;
      TextView tvLocalPhoneNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvLocalPhoneNumber == null) {
        break missingId;
      }

      id = R.id.tvPackageName;
      TextView tvPackageName = ViewBindings.findChildViewById(rootView, id);
      if (tvPackageName == null) {
        break missingId;
      }

      id = R.id.tvTollFree;
      TextView tvTollFree = ViewBindings.findChildViewById(rootView, id);
      if (tvTollFree == null) {
        break missingId;
      }

      id = R.id.tvTollFreeTxt;
      TextView tvTollFreeTxt = ViewBindings.findChildViewById(rootView, id);
      if (tvTollFreeTxt == null) {
        break missingId;
      }

      // Reached only after all fourteen lookups succeed; the root is cast to ScrollView, so a
      // layout with another root type fails here with ClassCastException.
      return new ContactInformationBinding((ScrollView) rootView, LinearLayout01,
          appContextualMenu, btnFacebook, btnTwitter, ivLexiLogo, lexiAddress1, lexiAddress2,
          timings, tvInternational, tvInternationalTxt, tvLocalPhoneNumber, tvPackageName,
          tvTollFree, tvTollFreeTxt);
    }
    // getResourceName turns the numeric id into its full resource name, in the form
    // package:id/btnTwitter, so the message names the view rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
