/*
 * Binds the subscriptions screen: a merge button, an empty-state text, a RecyclerView list of
 * subscriptions, and device and email text views inside a LinearLayout root. Both inflate
 * overloads end in bind, which checks every required child and throws with the resource name of
 * the first one missing.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torretro.android.core.R;

public final class MySubscriptionsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Refers to the same LinearLayout as rootView; bind fills both from the root.
   */
  @NonNull
  public final LinearLayout LinearLayout01;

  @NonNull
  public final Button mergeButton;

  @NonNull
  public final TextView newEmpty;

  @NonNull
  public final RecyclerView subscriptionsList;

  @NonNull
  public final TextView tvDevice;

  @NonNull
  public final TextView tvEmail;

  private MySubscriptionsBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout LinearLayout01, @NonNull Button mergeButton,
      @NonNull TextView newEmpty, @NonNull RecyclerView subscriptionsList,
      @NonNull TextView tvDevice, @NonNull TextView tvEmail) {
    this.rootView = rootView;
    this.LinearLayout01 = LinearLayout01;
    this.mergeButton = mergeButton;
    this.newEmpty = newEmpty;
    this.subscriptionsList = subscriptionsList;
    this.tvDevice = tvDevice;
    this.tvEmail = tvEmail;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MySubscriptionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MySubscriptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is given to the inflater for layout params only. When attachToParent is true the view
    // is added here, which needs a non-null parent.
    View root = inflater.inflate(R.layout.my_subscriptions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MySubscriptionsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root cast comes before any assignment to id. This is allowed because id is read only
      // after a break, and every break follows an assignment. A non-LinearLayout root throws
      // ClassCastException here.
      LinearLayout LinearLayout01 = (LinearLayout) rootView;

      // From here each ID is stored in id before its lookup. The error after the block therefore
      // names the first absent view in the order mergeButton, new_empty, subscriptions_list,
      // tvDevice, tvEmail.
      id = R.id.mergeButton;
      Button mergeButton = ViewBindings.findChildViewById(rootView, id);
      if (mergeButton == null) {
        break missingId;
      }

      id = R.id.new_empty;
      TextView newEmpty = ViewBindings.findChildViewById(rootView, id);
      if (newEmpty == null) {
        break missingId;
      }

      id = R.id.subscriptions_list;
      RecyclerView subscriptionsList = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionsList == null) {
        break missingId;
      }

      id = R.id.tvDevice;
      TextView tvDevice = ViewBindings.findChildViewById(rootView, id);
      if (tvDevice == null) {
        break missingId;
      }

      id = R.id.tvEmail;
      TextView tvEmail = ViewBindings.findChildViewById(rootView, id);
      if (tvEmail == null) {
        break missingId;
      }

      return new MySubscriptionsBinding((LinearLayout) rootView, LinearLayout01, mergeButton,
          newEmpty, subscriptionsList, tvDevice, tvEmail);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
