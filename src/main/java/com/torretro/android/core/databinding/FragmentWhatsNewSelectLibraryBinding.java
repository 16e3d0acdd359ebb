/*
 * Gives typed access to the eleven views of the fragment_whats_new_select_library layout,
 * including a radio group, two radio buttons, a button and two image views. The two inflate
 * overloads both end in bind, which looks up each view by ID beneath the supplied root and, only
 * if all are present, builds an instance through the private constructor. Fields are final and
 * checked for null before construction, so a binding always holds the full set. The first ID that
 * cannot be found stops the lookup, and bind throws a NullPointerException carrying that
 * resource's name.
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

public final class FragmentWhatsNewSelectLibraryBinding implements ViewBinding {
  /**
   * Private so the tree's root is reached only through getRoot, which returns it as the
   * ConstraintLayout that bind cast it to.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView fragmentNewSelectLibraryAutomaticallyUpdate;

  /**
   * Declared as ImageView, so bind requires the view with the back ID to be an ImageView or a
   * subclass; any other view type fails at the lookup with a ClassCastException.
   */
  @NonNull
  public final ImageView fragmentNewSelectLibraryBack;

  @NonNull
  public final View fragmentNewSelectLibraryBottomLine;

  @NonNull
  public final ImageView fragmentNewSelectLibraryCloudPic;

  /**
   * This RadioButton and fragmentNewSelectLibraryIWill are bound as separate fields in addition to
   * fragmentNewSelectLibraryRadioGroup, so callers can read the state of each button directly.
   */
  @NonNull
  public final RadioButton fragmentNewSelectLibraryDownloadAll;

  @NonNull
  public final Button fragmentNewSelectLibraryGetStarted;

  @NonNull
  public final RadioButton fragmentNewSelectLibraryIWill;

  @NonNull
  public final TextView fragmentNewSelectLibraryOneLastThing;

  @NonNull
  public final TextView fragmentNewSelectLibraryPleaseChooseSync;

  @NonNull
  public final RadioGroup fragmentNewSelectLibraryRadioGroup;

  @NonNull
  public final TextView fragmentNewSelectLibraryWeHaveRemoved;

  /**
   * Reachable only from bind, which passes eleven views that have each been checked for null;
   * adding a view means extending this signature, the field list and the lookups in bind together.
   */
  private FragmentWhatsNewSelectLibraryBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView fragmentNewSelectLibraryAutomaticallyUpdate,
      @NonNull ImageView fragmentNewSelectLibraryBack,
      @NonNull View fragmentNewSelectLibraryBottomLine,
      @NonNull ImageView fragmentNewSelectLibraryCloudPic,
      @NonNull RadioButton fragmentNewSelectLibraryDownloadAll,
      @NonNull Button fragmentNewSelectLibraryGetStarted,
      @NonNull RadioButton fragmentNewSelectLibraryIWill,
      @NonNull TextView fragmentNewSelectLibraryOneLastThing,
      @NonNull TextView fragmentNewSelectLibraryPleaseChooseSync,
      @NonNull RadioGroup fragmentNewSelectLibraryRadioGroup,
      @NonNull TextView fragmentNewSelectLibraryWeHaveRemoved) {
    this.rootView = rootView;
    this.fragmentNewSelectLibraryAutomaticallyUpdate = fragmentNewSelectLibraryAutomaticallyUpdate;
    this.fragmentNewSelectLibraryBack = fragmentNewSelectLibraryBack;
    this.fragmentNewSelectLibraryBottomLine = fragmentNewSelectLibraryBottomLine;
    this.fragmentNewSelectLibraryCloudPic = fragmentNewSelectLibraryCloudPic;
    this.fragmentNewSelectLibraryDownloadAll = fragmentNewSelectLibraryDownloadAll;
    this.fragmentNewSelectLibraryGetStarted = fragmentNewSelectLibraryGetStarted;
    this.fragmentNewSelectLibraryIWill = fragmentNewSelectLibraryIWill;
    this.fragmentNewSelectLibraryOneLastThing = fragmentNewSelectLibraryOneLastThing;
    this.fragmentNewSelectLibraryPleaseChooseSync = fragmentNewSelectLibraryPleaseChooseSync;
    this.fragmentNewSelectLibraryRadioGroup = fragmentNewSelectLibraryRadioGroup;
    this.fragmentNewSelectLibraryWeHaveRemoved = fragmentNewSelectLibraryWeHaveRemoved;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWhatsNewSelectLibraryBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and false, producing a root that has no container layout params
    // and is attached nowhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentWhatsNewSelectLibraryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes the inflater return the layout root itself, which
    // bind needs; passing parent lets the root's layout params be generated for that container.
    View root = inflater.inflate(R.layout.fragment_whats_new_select_library, parent, false);
    // The caller's flag is honoured here through addView, which requires a non-null parent when
    // the flag is true.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind works on the freshly inflated root, so an exception here leaves root already added to
    // parent when attachToParent was true.
    return bind(root);
  }

  @NonNull
  public static FragmentWhatsNewSelectLibraryBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first one missing breaks out and its ID is reported.
    int id;
    missingId: {
      // IDs are checked in declaration order; if download_all and i_will are both absent,
      // download_all fails first and is the one reported.
      id = R.id.fragment_new_select_library_automatically_update;
      // findChildViewById returns a generic type, so the TextView check happens as a cast at this
      // assignment; a view of another class with this ID throws ClassCastException here.
      TextView fragmentNewSelectLibraryAutomaticallyUpdate = ViewBindings.findChildViewById(rootView, id);
      if (fragmentNewSelectLibraryAutomaticallyUpdate == null) {
        break missingId;
      }

      id = R.id.fragment_new_select_library_back;
      ImageView fragmentNewSelectLibraryBack = ViewBindings.findChildViewById(rootView, id);
      if (fragmentNewSelectLibraryBack == null) {
        break missingId;
      }

      id = R.id.fragment_new_select_library_bottom_line;
      View fragmentNewSelectLibraryBottomLine = ViewBindings.findChildViewById(rootView, id);
      if (fragmentNewSelectLibraryBottomLine == null) {
        break missingId;
      }

      id = R.id.fragment_new_select_library_cloud_pic;
      ImageView fragmentNewSelectLibraryCloudPic = ViewBindings.findChildViewById(rootView, id);
      if (fragmentNewSelectLibraryCloudPic == null) {
        break missingId;
      }

      id = R.id.fragment_new_select_library_download_all;
      RadioButton fragmentNewSelectLibraryDownloadAll = ViewBindings.findChildViewById(rootView, id);
      if (fragmentNewSelectLibraryDownloadAll == null) {
        break missingId;
      }

      id = R.id.fragment_new_select_library_get_started;
      Button fragmentNewSelectLibraryGetStarted = ViewBindings.findChildViewById(rootView, id);
      if (fragmentNewSelectLibraryGetStarted == null) {
        break missingId;
      }

      // This lookup and download_all are separate steps, so each radio button must carry its own
      // ID in the layout for the binding to succeed.
      id = R.id.fragment_new_select_library_i_will;
      RadioButton fragmentNewSelectLibraryIWill = ViewBindings.findChildViewById(rootView, id);
      if (fragmentNewSelectLibraryIWill == null) {
        break missingId;
      }

      id = R.id.fragment_new_select_library_one_last_thing;
      TextView fragmentNewSelectLibraryOneLastThing = ViewBindings.findChildViewById(rootView, id);
      if (fragmentNewSelectLibraryOneLastThing == null) {
        break missingId;
      }

      id = R.id.fragment_new_select_library_please_choose_sync;
      TextView fragmentNewSelectLibraryPleaseChooseSync = ViewBindings.findChildViewById(rootView, id);
      if (fragmentNewSelectLibraryPleaseChooseSync == null) {
        break missingId;
      }

      id = R.id.fragment_new_select_library_radio_group;
      RadioGroup fragmentNewSelectLibraryRadioGroup = ViewBindings.findChildViewById(rootView, id);
      if (fragmentNewSelectLibraryRadioGroup == null) {
        break missingId;
      }

      id = R.id.fragment_new_select_library_we_have_removed;
      TextView fragmentNewSelectLibraryWeHaveRemoved = ViewBindings.findChildViewById(rootView, id);
      if (fragmentNewSelectLibraryWeHaveRemoved == null) {
        break missingId;
      }

      // The root is cast only once every child has been found; a root that is not a
      // ConstraintLayout fails here with ClassCastException.
      return new FragmentWhatsNewSelectLibraryBinding((ConstraintLayout) rootView,
          fragmentNewSelectLibraryAutomaticallyUpdate, fragmentNewSelectLibraryBack,
          fragmentNewSelectLibraryBottomLine, fragmentNewSelectLibraryCloudPic,
          fragmentNewSelectLibraryDownloadAll, fragmentNewSelectLibraryGetStarted,
          fragmentNewSelectLibraryIWill, fragmentNewSelectLibraryOneLastThing,
          fragmentNewSelectLibraryPleaseChooseSync, fragmentNewSelectLibraryRadioGroup,
          fragmentNewSelectLibraryWeHaveRemoved);
    }
    // Reached only by a break, so id is the ID of the view that was not found; getResourceName
    // yields its package:type/entry name, for example one ending in
    // id/fragment_new_select_library_back when that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
