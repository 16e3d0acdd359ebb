/*
 * Wraps the inflated contact_information_qnf layout, whose root is a ScrollView, and exposes ten
 * child views as typed public fields. The inflate overloads build the view tree and pass its root
 * to bind. bind resolves each child by ID in a fixed order and creates the binding only after all
 * ten are found. The fields are final and set once in the private constructor, so a binding always
 * holds the views found at bind time.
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

public final class ContactInformationQnfBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * Unlike the other fields, this layout child is looked up by an ID spelled with capitals and
   * digits, and the field keeps that exact spelling.
   */
  @NonNull
  public final LinearLayout LinearLayout01;

  /**
   * The type is a project view class, so the view at app_contextual_menu in the layout must be
   * that class, or the assignment in bind fails with ClassCastException.
   */
  @NonNull
  public final AppContextualMenu appContextualMenu;

  @NonNull
  public final Button btnFacebook;

  @NonNull
  public final Button btnTwitter;

  @NonNull
  public final ImageView ivQnfLogo;

  @NonNull
  public final TextView lexiAddressQnf1;

  @NonNull
  public final TextView lexiAddressQnf2;

  @NonNull
  public final TextView tvInternational;

  @NonNull
  public final TextView tvPackageNameQnf;

  @NonNull
  public final TextView tvQnfPhoneNumber;

  private ContactInformationQnfBinding(@NonNull ScrollView rootView,
      @NonNull LinearLayout LinearLayout01, @NonNull AppContextualMenu appContextualMenu,
      @NonNull Button btnFacebook, @NonNull Button btnTwitter, @NonNull ImageView ivQnfLogo,
      @NonNull TextView lexiAddressQnf1, @NonNull TextView lexiAddressQnf2,
      @NonNull TextView tvInternational, @NonNull TextView tvPackageNameQnf,
      @NonNull TextView tvQnfPhoneNumber) {
    this.rootView = rootView;
    this.LinearLayout01 = LinearLayout01;
    this.appContextualMenu = appContextualMenu;
    this.btnFacebook = btnFacebook;
    this.btnTwitter = btnTwitter;
    this.ivQnfLogo = ivQnfLogo;
    this.lexiAddressQnf1 = lexiAddressQnf1;
    this.lexiAddressQnf2 = lexiAddressQnf2;
    this.tvInternational = tvInternational;
    this.tvPackageNameQnf = tvPackageNameQnf;
    this.tvQnfPhoneNumber = tvQnfPhoneNumber;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ContactInformationQnfBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and false, so the result is a detached tree that the caller
    // must place somewhere, for example with setContentView(binding.getRoot()).
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContactInformationQnfBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false and adding the view below keeps inflate returning this layout's ScrollView
    // root, which bind then casts. With true, inflate would return parent and the cast could fail.
    View root = inflater.inflate(R.layout.contact_information_qnf, parent, false);
    if (attachToParent) {
      // A true flag with a null parent throws NullPointerException here, before bind runs.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContactInformationQnfBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing ID is reported below.
    int id;
    missingId: {
      id = R.id.LinearLayout01;
      // findChildViewById searches below rootView, not rootView itself. The assignment casts to
      // the declared type, so a view of the wrong class at this ID throws ClassCastException
      // rather than being reported as missing.
      LinearLayout LinearLayout01 = ViewBindings.findChildViewById(rootView, id);
      if (LinearLayout01 == null) {
        break missingId;
      }

      id = R.id.app_contextual_menu;
      // Each lookup overwrites id before it is tried, so on a break the handler below knows
      // exactly which view failed.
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

      id = R.id.ivQnfLogo;
      ImageView ivQnfLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivQnfLogo == null) {
        break missingId;
      }

      id = R.id.lexiAddressQnf1;
      TextView lexiAddressQnf1 = ViewBindings.findChildViewById(rootView, id);
      if (lexiAddressQnf1 == null) {
        break missingId;
      }

      id = R.id.lexiAddressQnf2;
      TextView lexiAddressQnf2 = ViewBindings.findChildViewById(rootView, id);
      if (lexiAddressQnf2 == null) {
        break missingId;
      }

      id = R.id.tvInternational;
      TextView tvInternational = ViewBindings.findChildViewById(rootView, id);
      if (tvInternational == null) {
        break missingId;
      }

      id = R.id.tvPackageNameQnf;
      TextView tvPackageNameQnf = ViewBindings.findChildViewById(rootView, id);
      if (tvPackageNameQnf == null) {
        break missingId;
      }

      id = R.id.tvQnfPhoneNumber;
      TextView tvQnfPhoneNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvQnfPhoneNumber == null) {
        break missingId;
      }

      // The root cast relies on the layout's top element being a ScrollView. getRoot() then
      // returns that same object.
      return new ContactInformationQnfBinding((ScrollView) rootView, LinearLayout01,
          appContextualMenu, btnFacebook, btnTwitter, ivQnfLogo, lexiAddressQnf1, lexiAddressQnf2,
          tvInternational, tvPackageNameQnf, tvQnfPhoneNumber);
    }
    // Only the first absent child is reported. For example, if btnFacebook and btnTwitter are both
    // gone, the message names btnFacebook, because its check breaks out first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
