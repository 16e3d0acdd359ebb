package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torretro.android.core.R;
import com.torretro.android.core.views.AppContextualMenu;

public final class MonographContentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppContextualMenu appContextualMenu;

  /**
   * Nested binding for the included find bar; its own views are reached through this object rather
   * than directly on this class.
   */
  @NonNull
  public final LayoutFindInBarBinding barFindIn;

  @NonNull
  public final TextView ivcCopyrightviewMono;

  @NonNull
  public final MonographBottomToolbarBinding monographBottomToolbar;

  @NonNull
  public final WebView wvMonoContent;

  private MonographContentBinding(@NonNull LinearLayout rootView,
      @NonNull AppContextualMenu appContextualMenu, @NonNull LayoutFindInBarBinding barFindIn,
      @NonNull TextView ivcCopyrightviewMono,
      @NonNull MonographBottomToolbarBinding monographBottomToolbar,
      @NonNull WebView wvMonoContent) {
    this.rootView = rootView;
    this.appContextualMenu = appContextualMenu;
    this.barFindIn = barFindIn;
    this.ivcCopyrightviewMono = ivcCopyrightviewMono;
    this.monographBottomToolbar = monographBottomToolbar;
    this.wvMonoContent = wvMonoContent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MonographContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MonographContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent to get layout params but attaches manually afterward; a true
    // attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.monograph_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MonographContentBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before every lookup, so after a break it names the first child that was not
    // found.
    missingId: {
      id = R.id.app_contextual_menu;
      AppContextualMenu appContextualMenu = ViewBindings.findChildViewById(rootView, id);
      if (appContextualMenu == null) {
        break missingId;
      }

      id = R.id.barFindIn;
      View barFindIn = ViewBindings.findChildViewById(rootView, id);
      if (barFindIn == null) {
        break missingId;
      }
      // The nested bind runs right after its container is found. If the included layout lacks one
      // of its own views, that binding's exception propagates from here before the remaining
      // lookups happen.
      LayoutFindInBarBinding barFindInBinding = LayoutFindInBarBinding.bind(barFindIn);

      id = R.id.ivc_copyrightview_mono;
      TextView ivcCopyrightviewMono = ViewBindings.findChildViewById(rootView, id);
      if (ivcCopyrightviewMono == null) {
        break missingId;
      }

      id = R.id.monograph_bottom_toolbar;
      View monographBottomToolbar = ViewBindings.findChildViewById(rootView, id);
      if (monographBottomToolbar == null) {
        break missingId;
      }
      // Same pattern for the bottom toolbar: MonographBottomToolbarBinding.bind checks its seven
      // children and casts this view to LinearLayout, throwing on any mismatch.
      MonographBottomToolbarBinding monographBottomToolbarBinding = MonographBottomToolbarBinding.bind(monographBottomToolbar);

      id = R.id.wvMonoContent;
      WebView wvMonoContent = ViewBindings.findChildViewById(rootView, id);
      if (wvMonoContent == null) {
        break missingId;
      }

      return new MonographContentBinding((LinearLayout) rootView, appContextualMenu,
          barFindInBinding, ivcCopyrightviewMono, monographBottomToolbarBinding, wvMonoContent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
