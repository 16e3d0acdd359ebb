/*
 * Wraps the interact_help layout so callers get its root LinearLayout, one TextView and five
 * ImageViews as typed final fields instead of searching by id themselves. Both inflate overloads
 * build the view tree and pass it to bind, which looks up each child in a fixed order and calls
 * the private constructor only when every one is found. The object keeps nothing but these
 * references.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torretro.android.core.R;

public final class InteractHelpBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as rootView: bind casts the root itself into this field rather than looking it up
   * as a child.
   */
  @NonNull
  public final LinearLayout LinearLayout01;

  @NonNull
  public final TextView TextView01;

  @NonNull
  public final ImageView ivAvoidCombination;

  @NonNull
  public final ImageView ivConsiderModification;

  @NonNull
  public final ImageView ivMonitorTherapy;

  @NonNull
  public final ImageView ivNoActionNeeded;

  @NonNull
  public final ImageView ivNoInteraction;

  private InteractHelpBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout LinearLayout01,
      @NonNull TextView TextView01, @NonNull ImageView ivAvoidCombination,
      @NonNull ImageView ivConsiderModification, @NonNull ImageView ivMonitorTherapy,
      @NonNull ImageView ivNoActionNeeded, @NonNull ImageView ivNoInteraction) {
    this.rootView = rootView;
    this.LinearLayout01 = LinearLayout01;
    this.TextView01 = TextView01;
    this.ivAvoidCombination = ivAvoidCombination;
    this.ivConsiderModification = ivConsiderModification;
    this.ivMonitorTherapy = ivMonitorTherapy;
    this.ivNoActionNeeded = ivNoActionNeeded;
    this.ivNoInteraction = ivNoInteraction;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InteractHelpBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InteractHelpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here; a non-null parent only supplies layout params, and attaching
    // happens below. If attachToParent is true, parent must be non-null or addView throws a
    // NullPointerException.
    View root = inflater.inflate(R.layout.interact_help, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InteractHelpBinding bind(@NonNull View rootView) {
    // On the first missing child view, break out and report its id.
    int id;
    missingId: {
      // This cast runs before any lookup, so a root that is not a LinearLayout fails with
      // ClassCastException rather than the missing-id message.
      LinearLayout LinearLayout01 = (LinearLayout) rootView;

      // id is reassigned before each lookup so that after a break it still holds the id that was
      // not found. Since the checks run in this order, only the first missing view is reported.
      id = R.id.TextView01;
      TextView TextView01 = ViewBindings.findChildViewById(rootView, id);
      if (TextView01 == null) {
        break missingId;
      }

      id = R.id.ivAvoidCombination;
      ImageView ivAvoidCombination = ViewBindings.findChildViewById(rootView, id);
      if (ivAvoidCombination == null) {
        break missingId;
      }

      id = R.id.ivConsiderModification;
      ImageView ivConsiderModification = ViewBindings.findChildViewById(rootView, id);
      if (ivConsiderModification == null) {
        break missingId;
      }

      id = R.id.ivMonitorTherapy;
      ImageView ivMonitorTherapy = ViewBindings.findChildViewById(rootView, id);
      if (ivMonitorTherapy == null) {
        break missingId;
      }

      id = R.id.ivNoActionNeeded;
      ImageView ivNoActionNeeded = ViewBindings.findChildViewById(rootView, id);
      if (ivNoActionNeeded == null) {
        break missingId;
      }

      id = R.id.ivNoInteraction;
      ImageView ivNoInteraction = ViewBindings.findChildViewById(rootView, id);
      if (ivNoInteraction == null) {
        break missingId;
      }

      return new InteractHelpBinding((LinearLayout) rootView, LinearLayout01, TextView01,
          ivAvoidCombination, ivConsiderModification, ivMonitorTherapy, ivNoActionNeeded,
          ivNoInteraction);
    }
    // getResourceName turns the integer id into its full resource name for the message, e.g. a
    // missing ivNoInteraction gives a name ending in id/ivNoInteraction.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
