/*
 * Binds the logo layout, a LinearLayout root that must contain an AppInfoView child, and exposes
 * both to callers. The inflate overloads inflate the layout and hand the root to bind, which looks
 * the child up by ID and fails at once with a named error when it is absent.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torretro.android.core.R;
import com.torretro.android.core.views.AppInfoView;

public final class WkLogoLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppInfoView appInfoView;

  private WkLogoLayoutBinding(@NonNull LinearLayout rootView, @NonNull AppInfoView appInfoView) {
    this.rootView = rootView;
    this.appInfoView = appInfoView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WkLogoLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WkLogoLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent only supplies layout params here; attaching happens below, and attachToParent true
    // with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.wk_logo_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WkLogoLayoutBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets a failed lookup break out to the shared error path; id is declared
    // outside it so the message can name the missing resource.
    missingId: {
      id = R.id.app_info_view;
      AppInfoView appInfoView = ViewBindings.findChildViewById(rootView, id);
      if (appInfoView == null) {
        break missingId;
      }

      return new WkLogoLayoutBinding((LinearLayout) rootView, appInfoView);
    }
    // The resource name turns the numeric ID into readable text, so the exception says which view
    // was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
