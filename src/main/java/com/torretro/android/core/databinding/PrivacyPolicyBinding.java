/*
 * Binds the privacy_policy layout, a LinearLayout holding a WebView, to typed fields, exposing the
 * root both through getRoot and as LinearLayout01. inflate builds the tree from
 * R.layout.privacy_policy and passes the root to bind. With only one child to find, bind throws
 * straight from the null check instead of breaking out of a labeled block.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torretro.android.core.R;

public final class PrivacyPolicyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout LinearLayout01;

  @NonNull
  public final WebView wvPrivacyPolicy;

  private PrivacyPolicyBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout LinearLayout01, @NonNull WebView wvPrivacyPolicy) {
    this.rootView = rootView;
    this.LinearLayout01 = LinearLayout01;
    this.wvPrivacyPolicy = wvPrivacyPolicy;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PrivacyPolicyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PrivacyPolicyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so bind gets the layout root; attachToParent true requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.privacy_policy, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PrivacyPolicyBinding bind(@NonNull View rootView) {
    // The root carries this id itself, so it is cast rather than searched; a non-LinearLayout root
    // raises ClassCastException before the WebView lookup.
    LinearLayout LinearLayout01 = (LinearLayout) rootView;

    int id = R.id.wvPrivacyPolicy;
    WebView wvPrivacyPolicy = ViewBindings.findChildViewById(rootView, id);
    if (wvPrivacyPolicy == null) {
      // Example: a layout without wvPrivacyPolicy yields "Missing required view with ID: " plus a
      // name of the form package:id/wvPrivacyPolicy.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new PrivacyPolicyBinding((LinearLayout) rootView, LinearLayout01, wvPrivacyPolicy);
  }
}
