/*
 * Maps the eleven views of the fragment_whats_new_automatic_updates_small layout onto typed public
 * fields. Calls flow in one direction: inflate builds the view tree, bind resolves each required
 * child by ID, and the private constructor stores the results. No instance exists unless every
 * view was found, so callers never need null checks on the fields. If a view is absent, bind
 * throws a NullPointerException naming the resource of the first ID that failed, and no binding is
 * returned.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torretro.android.core.R;

public final class FragmentWhatsNewAutomaticUpdatesSmallBinding implements ViewBinding {
  /**
   * Private root of the layout, returned by getRoot typed as ConstraintLayout so callers can use
   * constraint-specific API without a cast.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView fragmentNewAutoUpdateAutomaticallyUpdate;

  @NonNull
  public final View fragmentNewAutoUpdateBottomLine;

  @NonNull
  public final ImageView fragmentNewAutoUpdateCloudPic;

  @NonNull
  public final Button fragmentNewAutoUpdateNext;

  @NonNull
  public final TextView fragmentNewAutoUpdateOneLastThing;

  @NonNull
  public final TextView fragmentNewAutoUpdatePleaseChooseSync;

  @NonNull
  public final RadioGroup fragmentNewAutoUpdateRadioGroup;

  @NonNull
  public final TextView fragmentNewAutoUpdateWeHaveRemoved;

  @NonNull
  public final RadioButton fragmentNewAutoUpdateWifiData;

  @NonNull
  public final RadioButton fragmentNewAutoUpdateWifiOnly;

  /**
   * Bound from fragment_new_separator, the last ID that bind checks, so it is named in the
   * exception only when all ten other views are present.
   */
  @NonNull
  public final View fragmentNewSeparator;

  /**
   * Only bind calls this, after every lookup has succeeded; a new view field needs a matching
   * parameter here, an assignment, and a lookup step in bind.
   */
  private FragmentWhatsNewAutomaticUpdatesSmallBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView fragmentNewAutoUpdateAutomaticallyUpdate,
      @NonNull View fragmentNewAutoUpdateBottomLine,
      @NonNull ImageView fragmentNewAutoUpdateCloudPic, @NonNull Button fragmentNewAutoUpdateNext,
      @NonNull TextView fragmentNewAutoUpdateOneLastThing,
      @NonNull TextView fragmentNewAutoUpdatePleaseChooseSync,
      @NonNull RadioGroup fragmentNewAutoUpdateRadioGroup,
      @NonNull TextView fragmentNewAutoUpdateWeHaveRemoved,
      @NonNull RadioButton fragmentNewAutoUpdateWifiData,
      @NonNull RadioButton fragmentNewAutoUpdateWifiOnly, @NonNull View fragmentNewSeparator) {
    this.rootView = rootView;
    this.fragmentNewAutoUpdateAutomaticallyUpdate = fragmentNewAutoUpdateAutomaticallyUpdate;
    this.fragmentNewAutoUpdateBottomLine = fragmentNewAutoUpdateBottomLine;
    this.fragmentNewAutoUpdateCloudPic = fragmentNewAutoUpdateCloudPic;
    this.fragmentNewAutoUpdateNext = fragmentNewAutoUpdateNext;
    this.fragmentNewAutoUpdateOneLastThing = fragmentNewAutoUpdateOneLastThing;
    this.fragmentNewAutoUpdatePleaseChooseSync = fragmentNewAutoUpdatePleaseChooseSync;
    this.fragmentNewAutoUpdateRadioGroup = fragmentNewAutoUpdateRadioGroup;
    this.fragmentNewAutoUpdateWeHaveRemoved = fragmentNewAutoUpdateWeHaveRemoved;
    this.fragmentNewAutoUpdateWifiData = fragmentNewAutoUpdateWifiData;
    this.fragmentNewAutoUpdateWifiOnly = fragmentNewAutoUpdateWifiOnly;
    this.fragmentNewSeparator = fragmentNewSeparator;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWhatsNewAutomaticUpdatesSmallBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Shortcut for a detached root: a null parent means the inflater creates no container-specific
    // layout params, and the false flag skips the addView step.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentWhatsNewAutomaticUpdatesSmallBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The false attach flag makes inflate return the layout root itself, which bind needs; passing
    // true would return parent instead, and bind would search the wrong tree.
    View root = inflater.inflate(R.layout.fragment_whats_new_automatic_updates_small, parent, false);
    // Adding the view after inflation has the same effect as letting the inflater attach it; with
    // a null parent and a true flag this call throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWhatsNewAutomaticUpdatesSmallBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first one missing breaks out and its ID is reported.
    int id;
    missingId: {
      id = R.id.fragment_new_auto_update_automatically_update;
      // The declared TextView type is enforced by a cast at this assignment, so a view with this
      // ID but of a different class raises ClassCastException rather than the missing-view error.
      TextView fragmentNewAutoUpdateAutomaticallyUpdate = ViewBindings.findChildViewById(rootView, id);
      if (fragmentNewAutoUpdateAutomaticallyUpdate == null) {
        break missingId;
      }

      id = R.id.fragment_new_auto_update_bottom_line;
      View fragmentNewAutoUpdateBottomLine = ViewBindings.findChildViewById(rootView, id);
      if (fragmentNewAutoUpdateBottomLine == null) {
        break missingId;
      }

      id = R.id.fragment_new_auto_update_cloud_pic;
      ImageView fragmentNewAutoUpdateCloudPic = ViewBindings.findChildViewById(rootView, id);
      if (fragmentNewAutoUpdateCloudPic == null) {
        break missingId;
      }

      id = R.id.fragment_new_auto_update_next;
      Button fragmentNewAutoUpdateNext = ViewBindings.findChildViewById(rootView, id);
      if (fragmentNewAutoUpdateNext == null) {
        break missingId;
      }

      id = R.id.fragment_new_auto_update_one_last_thing;
      TextView fragmentNewAutoUpdateOneLastThing = ViewBindings.findChildViewById(rootView, id);
      if (fragmentNewAutoUpdateOneLastThing == null) {
        break missingId;
      }

      id = R.id.fragment_new_auto_update_please_choose_sync;
      TextView fragmentNewAutoUpdatePleaseChooseSync = ViewBindings.findChildViewById(rootView, id);
      if (fragmentNewAutoUpdatePleaseChooseSync == null) {
        break missingId;
      }

      id = R.id.fragment_new_auto_update_radio_group;
      RadioGroup fragmentNewAutoUpdateRadioGroup = ViewBindings.findChildViewById(rootView, id);
      if (fragmentNewAutoUpdateRadioGroup == null) {
        break missingId;
      }

      id = R.id.fragment_new_auto_update_we_have_removed;
      TextView fragmentNewAutoUpdateWeHaveRemoved = ViewBindings.findChildViewById(rootView, id);
      if (fragmentNewAutoUpdateWeHaveRemoved == null) {
        break missingId;
      }

      id = R.id.fragment_new_auto_update_wifi_data;
      RadioButton fragmentNewAutoUpdateWifiData = ViewBindings.findChildViewById(rootView, id);
      if (fragmentNewAutoUpdateWifiData == null) {
        break missingId;
      }

      id = R.id.fragment_new_auto_update_wifi_only;
      RadioButton fragmentNewAutoUpdateWifiOnly = ViewBindings.findChildViewById(rootView, id);
      if (fragmentNewAutoUpdateWifiOnly == null) {
        break missingId;
      }

      // Checked after wifi_only, so a layout missing both of them reports wifi_only first.
      id = R.id.fragment_new_separator;
      View fragmentNewSeparator = ViewBindings.findChildViewById(rootView, id);
      if (fragmentNewSeparator == null) {
        break missingId;
      }

      // The root cast comes after all eleven lookups, so a wrong root type surfaces as
      // ClassCastException only when every child ID exists.
      return new FragmentWhatsNewAutomaticUpdatesSmallBinding((ConstraintLayout) rootView,
          fragmentNewAutoUpdateAutomaticallyUpdate, fragmentNewAutoUpdateBottomLine,
          fragmentNewAutoUpdateCloudPic, fragmentNewAutoUpdateNext,
          fragmentNewAutoUpdateOneLastThing, fragmentNewAutoUpdatePleaseChooseSync,
          fragmentNewAutoUpdateRadioGroup, fragmentNewAutoUpdateWeHaveRemoved,
          fragmentNewAutoUpdateWifiData, fragmentNewAutoUpdateWifiOnly, fragmentNewSeparator);
    }
    // id holds the ID of the failed lookup at each break, so the message names that view's
    // resource entry rather than a generic failure.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
