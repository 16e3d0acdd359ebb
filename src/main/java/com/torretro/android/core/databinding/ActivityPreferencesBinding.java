/*
 * Gives typed field access to the activity_preferences layout: a drawer root, an
 * AppContextualMenu, three history-size TextViews, a RecyclerView, an outline title and
 * MaterialSwitch, and three plain Views. inflate builds the tree and passes the root to bind. bind
 * looks up nine children in a fixed order and stops at the first that is absent, then throws a
 * NullPointerException with that id's resource name. Only when all nine are found does it call the
 * constructor, which stores them alongside the root.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.materialswitch.MaterialSwitch;
import com.torretro.android.core.R;
import com.torretro.android.core.views.AppContextualMenu;

public final class ActivityPreferencesBinding implements ViewBinding {
  @NonNull
  private final androidx.drawerlayout.widget.DrawerLayout rootView;

  @NonNull
  public final AppContextualMenu appContextualMenu;

  /**
   * Same object as rootView; bind casts the root once and passes it in both positions.
   */
  @NonNull
  public final androidx.drawerlayout.widget.DrawerLayout drawerLayout;

  @NonNull
  public final TextView historySizeDescription;

  @NonNull
  public final TextView historySizeNumber;

  @NonNull
  public final TextView historySizeTitle;

  @NonNull
  public final RecyclerView mainRecycler;

  @NonNull
  public final TextView showOutlineTitle;

  /**
   * Typed as MaterialSwitch, so callers can use its checked state without a cast.
   */
  @NonNull
  public final MaterialSwitch showOutlineToggle;

  /**
   * view1, view2 and view3 are plain Views, so bind checks only that they exist, not what type
   * they are.
   */
  @NonNull
  public final View view1;

  @NonNull
  public final View view2;

  @NonNull
  public final View view3;

  private ActivityPreferencesBinding(@NonNull androidx.drawerlayout.widget.DrawerLayout rootView,
      @NonNull AppContextualMenu appContextualMenu,
      @NonNull androidx.drawerlayout.widget.DrawerLayout drawerLayout,
      @NonNull TextView historySizeDescription, @NonNull TextView historySizeNumber,
      @NonNull TextView historySizeTitle, @NonNull RecyclerView mainRecycler,
      @NonNull TextView showOutlineTitle, @NonNull MaterialSwitch showOutlineToggle,
      @NonNull View view1, @NonNull View view2, @NonNull View view3) {
    this.rootView = rootView;
    this.appContextualMenu = appContextualMenu;
    this.drawerLayout = drawerLayout;
    this.historySizeDescription = historySizeDescription;
    this.historySizeNumber = historySizeNumber;
    this.historySizeTitle = historySizeTitle;
    this.mainRecycler = mainRecycler;
    this.showOutlineTitle = showOutlineTitle;
    this.showOutlineToggle = showOutlineToggle;
    this.view1 = view1;
    this.view2 = view2;
    this.view3 = view3;
  }

  @Override
  @NonNull
  public androidx.drawerlayout.widget.DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPreferencesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPreferencesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached returns the layout root; with attach set to true, LayoutInflater would
    // return parent instead. The root is added to parent by hand afterwards.
    View root = inflater.inflate(R.layout.activity_preferences, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPreferencesBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first missing view.
    int id;
    // The order is app_contextual_menu, history_size_description, history_size_number,
    // history_size_title, main_recycler, show_outline_title, show_outline_toggle, view1, view2,
    // view3. For example, if only view2 is missing, the eight earlier lookups succeed and the
    // message names view2.
    missingId: {
      id = R.id.app_contextual_menu;
      AppContextualMenu appContextualMenu = ViewBindings.findChildViewById(rootView, id);
      if (appContextualMenu == null) {
        break missingId;
      }

      // A root that is not a DrawerLayout throws a ClassCastException here, once the menu has been
      // found and before any history view is checked.
      androidx.drawerlayout.widget.DrawerLayout drawerLayout = (androidx.drawerlayout.widget.DrawerLayout) rootView;

      id = R.id.history_size_description;
      TextView historySizeDescription = ViewBindings.findChildViewById(rootView, id);
      if (historySizeDescription == null) {
        break missingId;
      }

      id = R.id.history_size_number;
      TextView historySizeNumber = ViewBindings.findChildViewById(rootView, id);
      if (historySizeNumber == null) {
        break missingId;
      }

      id = R.id.history_size_title;
      TextView historySizeTitle = ViewBindings.findChildViewById(rootView, id);
      if (historySizeTitle == null) {
        break missingId;
      }

      id = R.id.main_recycler;
      RecyclerView mainRecycler = ViewBindings.findChildViewById(rootView, id);
      if (mainRecycler == null) {
        break missingId;
      }

      id = R.id.show_outline_title;
      TextView showOutlineTitle = ViewBindings.findChildViewById(rootView, id);
      if (showOutlineTitle == null) {
        break missingId;
      }

      id = R.id.show_outline_toggle;
      // findChildViewById returns the generic type expected by the variable, so a view with this
      // id but of another class fails at this assignment with a ClassCastException.
      MaterialSwitch showOutlineToggle = ViewBindings.findChildViewById(rootView, id);
      if (showOutlineToggle == null) {
        break missingId;
      }

      id = R.id.view1;
      View view1 = ViewBindings.findChildViewById(rootView, id);
      if (view1 == null) {
        break missingId;
      }

      id = R.id.view2;
      View view2 = ViewBindings.findChildViewById(rootView, id);
      if (view2 == null) {
        break missingId;
      }

      id = R.id.view3;
      View view3 = ViewBindings.findChildViewById(rootView, id);
      if (view3 == null) {
        break missingId;
      }

      return new ActivityPreferencesBinding((androidx.drawerlayout.widget.DrawerLayout) rootView, appContextualMenu,
          drawerLayout, historySizeDescription, historySizeNumber, historySizeTitle, mainRecycler,
          showOutlineTitle, showOutlineToggle, view1, view2, view3);
    }
    // id holds the last id assigned before the break, which is the one reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
