/*
 * Gives typed access to the activity_mysubscription_new layout, which has a ConstraintLayout root
 * holding a RecyclerView and a Button. inflate builds the layout and passes the root to bind. bind
 * finds both children, names the first missing one in a NullPointerException, and otherwise builds
 * the binding.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torretro.android.core.R;

public final class ActivityMysubscriptionNewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The RecyclerView found under R.id.my_subscription_reyclerview.
   */
  @NonNull
  public final RecyclerView mySubscriptionReyclerview;

  @NonNull
  public final Button mySubscriptionSync;

  private ActivityMysubscriptionNewBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView mySubscriptionReyclerview, @NonNull Button mySubscriptionSync) {
    this.rootView = rootView;
    this.mySubscriptionReyclerview = mySubscriptionReyclerview;
    this.mySubscriptionSync = mySubscriptionSync;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMysubscriptionNewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMysubscriptionNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false flag keeps the returned view as the layout root. Attaching is done afterwards, and
    // only when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_mysubscription_new, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMysubscriptionNewBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first missing view.
    int id;
    // The RecyclerView is looked up before the Button. A layout lacking both reports
    // my_subscription_reyclerview.
    missingId: {
      id = R.id.my_subscription_reyclerview;
      RecyclerView mySubscriptionReyclerview = ViewBindings.findChildViewById(rootView, id);
      if (mySubscriptionReyclerview == null) {
        break missingId;
      }

      id = R.id.my_subscription_sync;
      Button mySubscriptionSync = ViewBindings.findChildViewById(rootView, id);
      if (mySubscriptionSync == null) {
        break missingId;
      }

      // The ConstraintLayout cast happens only here, after both lookups. A root of another type
      // therefore fails with a ClassCastException, not with the missing-view message.
      return new ActivityMysubscriptionNewBinding((ConstraintLayout) rootView,
          mySubscriptionReyclerview, mySubscriptionSync);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
