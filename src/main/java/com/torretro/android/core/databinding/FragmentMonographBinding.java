/*
 * Wraps the fragment_monograph layout, a ConstraintLayout root, in a holder of ten required views,
 * two of them exposed through their own nested binding classes. inflate builds the tree and sends
 * its root to bind, which checks each id in sequence and throws a NullPointerException naming the
 * first one absent. Each nested binding is built from the found subtree root right after its null
 * check, before later lookups run, and is stored in place of the raw view.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torretro.android.core.R;

/**
 * Only bind can create instances, since the constructor is private.
 */
public final class FragmentMonographBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageViewMoreMenu;

  /**
   * Nested binding over the monograph_bottom_toolbar subtree, so its children are reached through
   * this object rather than a raw View.
   */
  @NonNull
  public final MonographBottomToolbarBinding monographBottomToolbar;

  @NonNull
  public final DrawerLayout monographDrawerLayout;

  @NonNull
  public final TextView monographInfo;

  @NonNull
  public final RelativeLayout outlineDrawer;

  @NonNull
  public final FrameLayout outlineView;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final TextView textViewTitle;

  @NonNull
  public final IncludeDocumentUpdateInfoPillBinding updatesStatusView;

  @NonNull
  public final WebView wvMonoContent;

  private FragmentMonographBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imageViewMoreMenu,
      @NonNull MonographBottomToolbarBinding monographBottomToolbar,
      @NonNull DrawerLayout monographDrawerLayout, @NonNull TextView monographInfo,
      @NonNull RelativeLayout outlineDrawer, @NonNull FrameLayout outlineView,
      @NonNull ProgressBar progress, @NonNull TextView textViewTitle,
      @NonNull IncludeDocumentUpdateInfoPillBinding updatesStatusView,
      @NonNull WebView wvMonoContent) {
    this.rootView = rootView;
    this.imageViewMoreMenu = imageViewMoreMenu;
    this.monographBottomToolbar = monographBottomToolbar;
    this.monographDrawerLayout = monographDrawerLayout;
    this.monographInfo = monographInfo;
    this.outlineDrawer = outlineDrawer;
    this.outlineView = outlineView;
    this.progress = progress;
    this.textViewTitle = textViewTitle;
    this.updatesStatusView = updatesStatusView;
    this.wvMonoContent = wvMonoContent;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMonographBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMonographBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; passing parent only resolves the root's layout params, and a
    // true attachToParent with a null parent makes addView throw.
    View root = inflater.inflate(R.layout.fragment_monograph, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMonographBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so the failure message can name the missing view.
    int id;
    // Ten lookups in field order; e.g. if monograph_drawer_layout is missing, id holds it when the
    // break fires and the later views, including wvMonoContent, are never looked up.
    missingId: {
      id = R.id.imageViewMoreMenu;
      ImageView imageViewMoreMenu = ViewBindings.findChildViewById(rootView, id);
      if (imageViewMoreMenu == null) {
        break missingId;
      }

      id = R.id.monograph_bottom_toolbar;
      // Found as a plain View since it is only the root handed to the nested binding below.
      View monographBottomToolbar = ViewBindings.findChildViewById(rootView, id);
      if (monographBottomToolbar == null) {
        break missingId;
      }
      // If this nested bind throws, the exception leaves bind directly rather than through the
      // missingId path.
      MonographBottomToolbarBinding binding_monographBottomToolbar = MonographBottomToolbarBinding.bind(monographBottomToolbar);

      id = R.id.monograph_drawer_layout;
      DrawerLayout monographDrawerLayout = ViewBindings.findChildViewById(rootView, id);
      if (monographDrawerLayout == null) {
        break missingId;
      }

      id = R.id.monograph_info;
      TextView monographInfo = ViewBindings.findChildViewById(rootView, id);
      if (monographInfo == null) {
        break missingId;
      }

      id = R.id.outline_drawer;
      RelativeLayout outlineDrawer = ViewBindings.findChildViewById(rootView, id);
      if (outlineDrawer == null) {
        break missingId;
      }

      id = R.id.outlineView;
      FrameLayout outlineView = ViewBindings.findChildViewById(rootView, id);
      if (outlineView == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.textViewTitle;
      TextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      id = R.id.updatesStatusView;
      View updatesStatusView = ViewBindings.findChildViewById(rootView, id);
      if (updatesStatusView == null) {
        break missingId;
      }
      // Like the toolbar, this nested binding is created before wvMonoContent is checked, so a
      // missing WebView still fails after both nested binds have run.
      IncludeDocumentUpdateInfoPillBinding binding_updatesStatusView = IncludeDocumentUpdateInfoPillBinding.bind(updatesStatusView);

      id = R.id.wvMonoContent;
      WebView wvMonoContent = ViewBindings.findChildViewById(rootView, id);
      if (wvMonoContent == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the bound view is not a ConstraintLayout.
      return new FragmentMonographBinding((ConstraintLayout) rootView, imageViewMoreMenu,
          binding_monographBottomToolbar, monographDrawerLayout, monographInfo, outlineDrawer,
          outlineView, progress, textViewTitle, binding_updatesStatusView, wvMonoContent);
    }
    // id here is whichever step broke out, resolved to its full package:type/entry resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
