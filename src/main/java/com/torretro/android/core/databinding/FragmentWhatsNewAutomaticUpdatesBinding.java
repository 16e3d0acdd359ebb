/*
 * Holds typed references to the views of the fragment_whats_new_automatic_updates layout, so
 * callers can reach them without making their own lookups. Either inflate overload inflates the
 * layout and passes its root to bind. bind finds ten child views by ID and hands them, with the
 * root, to the private constructor. An instance is only built when every lookup returns a view, so
 * all public fields are assigned once and are non-null for the life of the instance. A layout that
 * lacks any of the IDs makes bind throw a NullPointerException naming the first one it could not
 * find.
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

public final class FragmentWhatsNewAutomaticUpdatesBinding implements ViewBinding {
  /**
   * Root of the inflated tree; it is kept private and exposed only through getRoot, which narrows
   * the ViewBinding return type to ConstraintLayout.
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
   * Private, so bind is the only way to create an instance; it receives views that are already
   * known to be non-null and stores them without further checks.
   */
  private FragmentWhatsNewAutomaticUpdatesBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView fragmentNewAutoUpdateAutomaticallyUpdate,
      @NonNull View fragmentNewAutoUpdateBottomLine,
      @NonNull ImageView fragmentNewAutoUpdateCloudPic, @NonNull Button fragmentNewAutoUpdateNext,
      @NonNull TextView fragmentNewAutoUpdateOneLastThing,
      @NonNull TextView fragmentNewAutoUpdatePleaseChooseSync,
      @NonNull RadioGroup fragmentNewAutoUpdateRadioGroup,
      @NonNull TextView fragmentNewAutoUpdateWeHaveRemoved,
      @NonNull RadioButton fragmentNewAutoUpdateWifiData,
      @NonNull RadioButton fragmentNewAutoUpdateWifiOnly) {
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
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWhatsNewAutomaticUpdatesBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so no layout params are generated for the root from a container and
    // the root is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentWhatsNewAutomaticUpdatesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false so that LayoutInflater returns the layout's own root
    // rather than parent; parent is still passed so the root's layout params are built for that
    // container.
    View root = inflater.inflate(R.layout.fragment_whats_new_automatic_updates, parent, false);
    // Attaching here rather than inside inflate keeps root as the value passed to bind; a true
    // flag needs a non-null parent, because parent.addView is called directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWhatsNewAutomaticUpdatesBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first one missing breaks out and its ID is reported.
    int id;
    missingId: {
      // Lookups run in declaration order, and that order decides which ID is reported: if both
      // cloud_pic and next are absent, cloud_pic fails first and is the one named in the
      // exception.
      id = R.id.fragment_new_auto_update_automatically_update;
      // findChildViewById is generic, so the TextView type is only checked at this assignment; a
      // view with this ID but of another class throws ClassCastException instead of the
      // missing-view error.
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

      // The cast runs only after all ten views are found, so a root that is not a ConstraintLayout
      // fails with ClassCastException rather than with the missing-view message.
      return new FragmentWhatsNewAutomaticUpdatesBinding((ConstraintLayout) rootView,
          fragmentNewAutoUpdateAutomaticallyUpdate, fragmentNewAutoUpdateBottomLine,
          fragmentNewAutoUpdateCloudPic, fragmentNewAutoUpdateNext,
          fragmentNewAutoUpdateOneLastThing, fragmentNewAutoUpdatePleaseChooseSync,
          fragmentNewAutoUpdateRadioGroup, fragmentNewAutoUpdateWeHaveRemoved,
          fragmentNewAutoUpdateWifiData, fragmentNewAutoUpdateWifiOnly);
    }
    // Reached only through a break, with id still holding the lookup that failed; getResourceName
    // turns it into the package:type/entry form used in the message, for example one ending in
    // id/fragment_new_auto_update_wifi_only when that is the only absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
