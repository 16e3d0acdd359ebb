/*
 * Binds the app_settings screen, whose NestedScrollView root holds the header menu, a request
 * spinner, reset and save buttons, and three switches. inflate turns the layout into views and
 * passes the root to bind. bind resolves the seven children in declaration order and stops at the
 * first absent id, throwing a NullPointerException that names it. Only when all seven are found
 * does it cast the root and build the binding, so every public field of a returned instance is
 * non-null and comes from the same tree as getRoot().
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.torretro.android.core.R;
import com.torretro.android.core.views.AppContextualMenu;

public final class AppSettingsBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final AppContextualMenu appContextualMenu;

  @NonNull
  public final AppCompatSpinner appSettingsRequestSpinner;

  @NonNull
  public final Button appSettingsResetButton;

  @NonNull
  public final Button appSettingsSaveButton;

  @NonNull
  public final SwitchMaterial switchDevelopersMenu;

  @NonNull
  public final SwitchMaterial switchRemoveDeviceId;

  @NonNull
  public final SwitchMaterial switchRootedDeviceMode;

  private AppSettingsBinding(@NonNull NestedScrollView rootView,
      @NonNull AppContextualMenu appContextualMenu,
      @NonNull AppCompatSpinner appSettingsRequestSpinner, @NonNull Button appSettingsResetButton,
      @NonNull Button appSettingsSaveButton, @NonNull SwitchMaterial switchDevelopersMenu,
      @NonNull SwitchMaterial switchRemoveDeviceId, @NonNull SwitchMaterial switchRootedDeviceMode) {
    this.rootView = rootView;
    this.appContextualMenu = appContextualMenu;
    this.appSettingsRequestSpinner = appSettingsRequestSpinner;
    this.appSettingsResetButton = appSettingsResetButton;
    this.appSettingsSaveButton = appSettingsSaveButton;
    this.switchDevelopersMenu = switchDevelopersMenu;
    this.switchRemoveDeviceId = switchRemoveDeviceId;
    this.switchRootedDeviceMode = switchRootedDeviceMode;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static AppSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's own layout params are not applied and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, when given, only supplies layout params during inflation. The addView call below is
    // what attaches the root, and it needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.app_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppSettingsBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be reported by name.
    int id;
    // Each lookup sets id first, so the throw after the block names the view that failed. For
    // example, if the spinner and both buttons exist but switchDevelopersMenu does not, the
    // message names switchDevelopersMenu and the later switches are never checked.
    missingId: {
      id = R.id.app_contextual_menu;
      // findChildViewById is generic, so the result is cast on assignment. A view of another class
      // under this id would throw ClassCastException here rather than returning null.
      AppContextualMenu appContextualMenu = ViewBindings.findChildViewById(rootView, id);
      if (appContextualMenu == null) {
        break missingId;
      }

      id = R.id.app_settings_request_spinner;
      AppCompatSpinner appSettingsRequestSpinner = ViewBindings.findChildViewById(rootView, id);
      if (appSettingsRequestSpinner == null) {
        break missingId;
      }

      id = R.id.app_settings_reset_button;
      Button appSettingsResetButton = ViewBindings.findChildViewById(rootView, id);
      if (appSettingsResetButton == null) {
        break missingId;
      }

      id = R.id.app_settings_save_button;
      Button appSettingsSaveButton = ViewBindings.findChildViewById(rootView, id);
      if (appSettingsSaveButton == null) {
        break missingId;
      }

      id = R.id.switchDevelopersMenu;
      SwitchMaterial switchDevelopersMenu = ViewBindings.findChildViewById(rootView, id);
      if (switchDevelopersMenu == null) {
        break missingId;
      }

      id = R.id.switchRemoveDeviceId;
      SwitchMaterial switchRemoveDeviceId = ViewBindings.findChildViewById(rootView, id);
      if (switchRemoveDeviceId == null) {
        break missingId;
      }

      id = R.id.switchRootedDeviceMode;
      SwitchMaterial switchRootedDeviceMode = ViewBindings.findChildViewById(rootView, id);
      if (switchRootedDeviceMode == null) {
        break missingId;
      }

      // The root cast comes last and assumes the layout's top view is a NestedScrollView, throwing
      // ClassCastException otherwise.
      return new AppSettingsBinding((NestedScrollView) rootView, appContextualMenu,
          appSettingsRequestSpinner, appSettingsResetButton, appSettingsSaveButton,
          switchDevelopersMenu, switchRemoveDeviceId, switchRootedDeviceMode);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
