/*
 * Exposes the activity_settings layout through typed fields: a drawer root with the contextual
 * menu and three setting groups. These are dark mode with a spinner, history size with a number
 * picker, and an outline toggle. inflate builds the tree, optionally attaches it, then calls bind.
 * bind looks up fourteen children one by one in a fixed order and builds the holder only when all
 * are found. The first null lookup stops it and produces an exception naming that view.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.torretro.android.core.R;
import com.torretro.android.core.views.AppContextualMenu;

public final class ActivitySettingsBinding implements ViewBinding {
  /**
   * Root of the inflated tree, returned by getRoot; the same object is also published as
   * drawerLayout.
   */
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final AppContextualMenu appContextualMenu;

  @NonNull
  public final TextView darkModeDescription;

  @NonNull
  public final RelativeLayout darkModeLayout;

  @NonNull
  public final Spinner darkModeOptions;

  @NonNull
  public final TextView darkModeTitle;

  /**
   * Not found by id: bind fills it by casting the root, so it always equals rootView.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final TextView historySizeDescription;

  @NonNull
  public final ConstraintLayout historySizeLayout;

  @NonNull
  public final TextView historySizeNumber;

  @NonNull
  public final NumberPicker historySizeNumberPicker;

  @NonNull
  public final TextView historySizeTitle;

  @NonNull
  public final ConstraintLayout monographOutlineLayout;

  @NonNull
  public final TextView showOutlineDescription;

  @NonNull
  public final TextView showOutlineTitle;

  /**
   * Typed as the Material Components switch, so the layout must declare that class at this id, or
   * the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final SwitchMaterial showOutlineToggle;

  private ActivitySettingsBinding(@NonNull DrawerLayout rootView,
      @NonNull AppContextualMenu appContextualMenu, @NonNull TextView darkModeDescription,
      @NonNull RelativeLayout darkModeLayout, @NonNull Spinner darkModeOptions,
      @NonNull TextView darkModeTitle, @NonNull DrawerLayout drawerLayout,
      @NonNull TextView historySizeDescription, @NonNull ConstraintLayout historySizeLayout,
      @NonNull TextView historySizeNumber, @NonNull NumberPicker historySizeNumberPicker,
      @NonNull TextView historySizeTitle, @NonNull ConstraintLayout monographOutlineLayout,
      @NonNull TextView showOutlineDescription, @NonNull TextView showOutlineTitle,
      @NonNull SwitchMaterial showOutlineToggle) {
    this.rootView = rootView;
    this.appContextualMenu = appContextualMenu;
    this.darkModeDescription = darkModeDescription;
    this.darkModeLayout = darkModeLayout;
    this.darkModeOptions = darkModeOptions;
    this.darkModeTitle = darkModeTitle;
    this.drawerLayout = drawerLayout;
    this.historySizeDescription = historySizeDescription;
    this.historySizeLayout = historySizeLayout;
    this.historySizeNumber = historySizeNumber;
    this.historySizeNumberPicker = historySizeNumberPicker;
    this.historySizeTitle = historySizeTitle;
    this.monographOutlineLayout = monographOutlineLayout;
    this.showOutlineDescription = showOutlineDescription;
    this.showOutlineTitle = showOutlineTitle;
    this.showOutlineToggle = showOutlineToggle;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false defers attachment to the addView below; a given parent only shapes the new
    // root's layout parameters.
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingsBinding bind(@NonNull View rootView) {
    // id always holds the id of the most recent lookup, so after a break it names the view that
    // returned null.
    int id;
    missingId: {
      id = R.id.app_contextual_menu;
      AppContextualMenu appContextualMenu = ViewBindings.findChildViewById(rootView, id);
      if (appContextualMenu == null) {
        break missingId;
      }

      id = R.id.dark_mode_description;
      TextView darkModeDescription = ViewBindings.findChildViewById(rootView, id);
      if (darkModeDescription == null) {
        break missingId;
      }

      id = R.id.dark_mode_layout;
      RelativeLayout darkModeLayout = ViewBindings.findChildViewById(rootView, id);
      if (darkModeLayout == null) {
        break missingId;
      }

      id = R.id.dark_mode_options;
      Spinner darkModeOptions = ViewBindings.findChildViewById(rootView, id);
      if (darkModeOptions == null) {
        break missingId;
      }

      id = R.id.dark_mode_title;
      TextView darkModeTitle = ViewBindings.findChildViewById(rootView, id);
      if (darkModeTitle == null) {
        break missingId;
      }

      // Not a lookup: the root itself is the drawer, and the cast throws ClassCastException if the
      // layout root is some other type.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      // ViewBindings.findChildViewById searches the root's children and their descendants, not the
      // root itself, which is why the drawer is taken by cast above instead.
      id = R.id.history_size_description;
      TextView historySizeDescription = ViewBindings.findChildViewById(rootView, id);
      if (historySizeDescription == null) {
        break missingId;
      }

      id = R.id.history_size_layout;
      ConstraintLayout historySizeLayout = ViewBindings.findChildViewById(rootView, id);
      if (historySizeLayout == null) {
        break missingId;
      }

      id = R.id.history_size_number;
      TextView historySizeNumber = ViewBindings.findChildViewById(rootView, id);
      if (historySizeNumber == null) {
        break missingId;
      }

      id = R.id.history_size_number_picker;
      // The generic lookup result is cast to NumberPicker on assignment, so a different widget
      // class at this id throws ClassCastException rather than breaking out.
      NumberPicker historySizeNumberPicker = ViewBindings.findChildViewById(rootView, id);
      if (historySizeNumberPicker == null) {
        break missingId;
      }

      id = R.id.history_size_title;
      TextView historySizeTitle = ViewBindings.findChildViewById(rootView, id);
      if (historySizeTitle == null) {
        break missingId;
      }

      id = R.id.monograph_outline_layout;
      ConstraintLayout monographOutlineLayout = ViewBindings.findChildViewById(rootView, id);
      if (monographOutlineLayout == null) {
        break missingId;
      }

      id = R.id.show_outline_description;
      TextView showOutlineDescription = ViewBindings.findChildViewById(rootView, id);
      if (showOutlineDescription == null) {
        break missingId;
      }

      id = R.id.show_outline_title;
      TextView showOutlineTitle = ViewBindings.findChildViewById(rootView, id);
      if (showOutlineTitle == null) {
        break missingId;
      }

      id = R.id.show_outline_toggle;
      SwitchMaterial showOutlineToggle = ViewBindings.findChildViewById(rootView, id);
      if (showOutlineToggle == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups succeed. Argument order must match the constructor
      // exactly, since several arguments share the TextView type and a swap would still compile.
      return new ActivitySettingsBinding((DrawerLayout) rootView, appContextualMenu,
          darkModeDescription, darkModeLayout, darkModeOptions, darkModeTitle, drawerLayout,
          historySizeDescription, historySizeLayout, historySizeNumber, historySizeNumberPicker,
          historySizeTitle, monographOutlineLayout, showOutlineDescription, showOutlineTitle,
          showOutlineToggle);
    }
    // Shared failure path for every break above; getResourceName turns the numeric id into its
    // resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
