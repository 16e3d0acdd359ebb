package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torretro.android.core.R;

public final class AppInfoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView appInfoCopyright;

  @NonNull
  public final TextView appInfoEnvironment;

  @NonNull
  public final TextView appInfoVersion;

  private AppInfoBinding(@NonNull LinearLayout rootView, @NonNull TextView appInfoCopyright,
      @NonNull TextView appInfoEnvironment, @NonNull TextView appInfoVersion) {
    this.rootView = rootView;
    this.appInfoCopyright = appInfoCopyright;
    this.appInfoEnvironment = appInfoEnvironment;
    this.appInfoVersion = appInfoVersion;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // One-argument form: inflates with no parent and no attachment, then binds the result.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.app_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppInfoBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be reported by name.
    int id;
    missingId: {
      // Checked first, so a layout missing every text view reports app_info_copyright.
      id = R.id.app_info_copyright;
      TextView appInfoCopyright = ViewBindings.findChildViewById(rootView, id);
      if (appInfoCopyright == null) {
        break missingId;
      }

      id = R.id.app_info_environment;
      TextView appInfoEnvironment = ViewBindings.findChildViewById(rootView, id);
      if (appInfoEnvironment == null) {
        break missingId;
      }

      id = R.id.app_info_version;
      TextView appInfoVersion = ViewBindings.findChildViewById(rootView, id);
      if (appInfoVersion == null) {
        break missingId;
      }

      // The root cast runs only after all lookups succeed, so a missing child is reported before a
      // wrong root type would be.
      return new AppInfoBinding((LinearLayout) rootView, appInfoCopyright, appInfoEnvironment,
          appInfoVersion);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
