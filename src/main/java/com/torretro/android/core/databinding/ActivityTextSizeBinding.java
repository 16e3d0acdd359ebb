/*
 * Gives typed access to the activity_text_size layout: a drawer root holding the contextual menu,
 * a seek bar for font size, an instruction label, a containing layout and a reset button. inflate
 * builds the tree, optionally attaches it, then calls bind. bind checks five children in
 * declaration order, with the drawer cast placed after the menu lookup. It either returns a holder
 * whose every field is non-null or throws, naming the first view it could not locate.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torretro.android.core.R;
import com.torretro.android.core.views.AppContextualMenu;

public final class ActivityTextSizeBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final AppContextualMenu appContextualMenu;

  /**
   * Same object as rootView; the layout root is itself the drawer.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final SeekBar fontSizeSeeker;

  @NonNull
  public final TextView textSizeInstructions;

  @NonNull
  public final ConstraintLayout textSizeLayout;

  @NonNull
  public final Button textSizeResetButton;

  private ActivityTextSizeBinding(@NonNull DrawerLayout rootView,
      @NonNull AppContextualMenu appContextualMenu, @NonNull DrawerLayout drawerLayout,
      @NonNull SeekBar fontSizeSeeker, @NonNull TextView textSizeInstructions,
      @NonNull ConstraintLayout textSizeLayout, @NonNull Button textSizeResetButton) {
    this.rootView = rootView;
    this.appContextualMenu = appContextualMenu;
    this.drawerLayout = drawerLayout;
    this.fontSizeSeeker = fontSizeSeeker;
    this.textSizeInstructions = textSizeInstructions;
    this.textSizeLayout = textSizeLayout;
    this.textSizeResetButton = textSizeResetButton;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTextSizeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTextSizeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the inflater never attaches the view; the parent, if any, still
    // informs the layout parameters, and addView attaches only when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_text_size, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTextSizeBinding bind(@NonNull View rootView) {
    // Carries the current lookup id out of the labeled block; for example, if fontSizeSeeker is
    // found but text_size_instructions is not, the exception names text_size_instructions.
    int id;
    missingId: {
      id = R.id.app_contextual_menu;
      AppContextualMenu appContextualMenu = ViewBindings.findChildViewById(rootView, id);
      if (appContextualMenu == null) {
        break missingId;
      }

      // This cast sits between lookups, so a wrong root type surfaces only after the menu lookup
      // has succeeded; if the menu is absent, the missing-view exception is thrown first.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.font_size_seeker;
      // The generic lookup result is cast to SeekBar on assignment, so another widget type at this
      // id throws ClassCastException instead of breaking out.
      SeekBar fontSizeSeeker = ViewBindings.findChildViewById(rootView, id);
      if (fontSizeSeeker == null) {
        break missingId;
      }

      id = R.id.text_size_instructions;
      TextView textSizeInstructions = ViewBindings.findChildViewById(rootView, id);
      if (textSizeInstructions == null) {
        break missingId;
      }

      id = R.id.text_size_layout;
      ConstraintLayout textSizeLayout = ViewBindings.findChildViewById(rootView, id);
      if (textSizeLayout == null) {
        break missingId;
      }

      id = R.id.text_size_reset_button;
      Button textSizeResetButton = ViewBindings.findChildViewById(rootView, id);
      if (textSizeResetButton == null) {
        break missingId;
      }

      // Both casts of rootView refer to one object; the holder stores it twice, as the private
      // root and as the public drawerLayout field.
      return new ActivityTextSizeBinding((DrawerLayout) rootView, appContextualMenu, drawerLayout,
          fontSizeSeeker, textSizeInstructions, textSizeLayout, textSizeResetButton);
    }
    // Only a break reaches here; getResourceName converts the recorded numeric id into a readable
    // resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
