/*
 * Binds one row of the subscriptions list, holding the row's LinearLayout root and its expiration
 * and product-name text views. Rows can be inflated into a parent or bound from an existing view,
 * and bind verifies that both text views exist before building the instance.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torretro.android.core.R;

public final class MySubscriptionsRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout LinearLayoutMySubscriptionsRow;

  @NonNull
  public final TextView tvExpiration;

  @NonNull
  public final TextView tvProductName;

  private MySubscriptionsRowBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout LinearLayoutMySubscriptionsRow, @NonNull TextView tvExpiration,
      @NonNull TextView tvProductName) {
    this.rootView = rootView;
    this.LinearLayoutMySubscriptionsRow = LinearLayoutMySubscriptionsRow;
    this.tvExpiration = tvExpiration;
    this.tvProductName = tvProductName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MySubscriptionsRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MySubscriptionsRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent false, the row gets layout params from parent but stays detached; true
    // adds it here and needs a non-null parent.
    View root = inflater.inflate(R.layout.my_subscriptions_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MySubscriptionsRowBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The row container is the root itself, so no lookup or id update is needed; the cast throws
      // ClassCastException for a non-LinearLayout root.
      LinearLayout LinearLayoutMySubscriptionsRow = (LinearLayout) rootView;

      id = R.id.tvExpiration;
      TextView tvExpiration = ViewBindings.findChildViewById(rootView, id);
      if (tvExpiration == null) {
        break missingId;
      }

      id = R.id.tvProductName;
      TextView tvProductName = ViewBindings.findChildViewById(rootView, id);
      if (tvProductName == null) {
        break missingId;
      }

      return new MySubscriptionsRowBinding((LinearLayout) rootView,
          LinearLayoutMySubscriptionsRow, tvExpiration, tvProductName);
    }
    // id is either tvExpiration or tvProductName here, whichever lookup returned null first;
    // getResourceName gives the readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
