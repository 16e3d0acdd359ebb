/*
 * Binds the trissels_analysis_pair layout, a LinearLayout screen with an AppContextualMenu, three
 * text views, a progress bar and a RecyclerView. inflate creates the view tree and hands it to
 * bind. bind casts the root first, then looks up six children by id in a fixed order and stops at
 * the first one that is missing. A successful bind yields an object whose final public fields give
 * direct access to every required view, with LinearLayout01 being the root under a second name.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torretro.android.core.R;
import com.torretro.android.core.views.AppContextualMenu;

public final class TrisselsAnalysisPairBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * This is the same object as rootView, because bind assigns it from the cast root.
   */
  @NonNull
  public final LinearLayout LinearLayout01;

  @NonNull
  public final AppContextualMenu appContextualMenu;

  @NonNull
  public final TextView ivcCopyrightviewResults;

  @NonNull
  public final TextView ivcSiteForResults;

  @NonNull
  public final TextView noContentTv;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView trisselsStudyList;

  /**
   * The constructor is private and called only from bind, which passes it seven views it has
   * already checked for null.
   */
  private TrisselsAnalysisPairBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout LinearLayout01, @NonNull AppContextualMenu appContextualMenu,
      @NonNull TextView ivcCopyrightviewResults, @NonNull TextView ivcSiteForResults,
      @NonNull TextView noContentTv, @NonNull ProgressBar progressBar,
      @NonNull RecyclerView trisselsStudyList) {
    this.rootView = rootView;
    this.LinearLayout01 = LinearLayout01;
    this.appContextualMenu = appContextualMenu;
    this.ivcCopyrightviewResults = ivcCopyrightviewResults;
    this.ivcSiteForResults = ivcSiteForResults;
    this.noContentTv = noContentTv;
    this.progressBar = progressBar;
    this.trisselsStudyList = trisselsStudyList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TrisselsAnalysisPairBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TrisselsAnalysisPairBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The tree is inflated unattached so parent supplies layout params; attaching happens through
    // addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.trissels_analysis_pair, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TrisselsAnalysisPairBinding bind(@NonNull View rootView) {
    // Casting first means a root that is not a LinearLayout throws ClassCastException before any
    // child lookup.
    LinearLayout LinearLayout01 = (LinearLayout) rootView;

    int id;
    // The order of lookups decides which id is reported: with app_contextual_menu present and
    // ivc_copyrightview_results absent, id still holds R.id.ivc_copyrightview_results when the
    // block is left, and that name goes into the message.
    missingId: {
      id = R.id.app_contextual_menu;
      AppContextualMenu appContextualMenu = ViewBindings.findChildViewById(rootView, id);
      if (appContextualMenu == null) {
        break missingId;
      }

      id = R.id.ivc_copyrightview_results;
      TextView ivcCopyrightviewResults = ViewBindings.findChildViewById(rootView, id);
      if (ivcCopyrightviewResults == null) {
        break missingId;
      }

      id = R.id.ivc_site_for_results;
      TextView ivcSiteForResults = ViewBindings.findChildViewById(rootView, id);
      if (ivcSiteForResults == null) {
        break missingId;
      }

      id = R.id.noContentTv;
      TextView noContentTv = ViewBindings.findChildViewById(rootView, id);
      if (noContentTv == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.trisselsStudyList;
      RecyclerView trisselsStudyList = ViewBindings.findChildViewById(rootView, id);
      if (trisselsStudyList == null) {
        break missingId;
      }

      return new TrisselsAnalysisPairBinding((LinearLayout) rootView, LinearLayout01,
          appContextualMenu, ivcCopyrightviewResults, ivcSiteForResults, noContentTv, progressBar,
          trisselsStudyList);
    }
    // A layout that lacks a required id surfaces as a NullPointerException carrying the id's
    // resource name, not as a null field.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
