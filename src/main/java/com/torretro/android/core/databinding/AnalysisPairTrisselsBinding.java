/*
 * Ties the analysis_pair_trissels layout to typed fields. inflate builds the view tree from the
 * layout resource and hands its root to bind, which looks up each required child by id and stores
 * it in a new instance with final fields. Callers either inflate fresh views or call bind on a
 * tree they already hold, and both paths end in the same checks. The lookups run in a fixed order
 * and stop at the first id not found, turning that miss into a NullPointerException that names the
 * resource, so every field of a returned binding is non-null.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torretro.android.core.R;
import com.torretro.android.core.views.AppContextualMenu;

public final class AnalysisPairTrisselsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout LinearLayout01;

  @NonNull
  public final AppContextualMenu appContextualMenu;

  @NonNull
  public final TextView emptyTrissels;

  @NonNull
  public final TextView ivcCopyrightviewResults;

  @NonNull
  public final TextView newEmpty;

  @NonNull
  public final ExpandableListView trisselsList;

  private AnalysisPairTrisselsBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout LinearLayout01, @NonNull AppContextualMenu appContextualMenu,
      @NonNull TextView emptyTrissels, @NonNull TextView ivcCopyrightviewResults,
      @NonNull TextView newEmpty, @NonNull ExpandableListView trisselsList) {
    this.rootView = rootView;
    this.LinearLayout01 = LinearLayout01;
    this.appContextualMenu = appContextualMenu;
    this.emptyTrissels = emptyTrissels;
    this.ivcCopyrightviewResults = ivcCopyrightviewResults;
    this.newEmpty = newEmpty;
    this.trisselsList = trisselsList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AnalysisPairTrisselsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the inflater has no container to build layout params from, and the new tree
    // is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AnalysisPairTrisselsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater derive layout params from parent
    // but leaves attaching to the step below, so the root is added exactly once. When
    // attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.analysis_pair_trissels, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AnalysisPairTrisselsBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be reported by name.
    int id;
    missingId: {
      // findChildViewById searches only beneath rootView, so the root cannot be found by id and is
      // cast instead. The cast throws ClassCastException if the layout's top view is not a
      // LinearLayout.
      LinearLayout LinearLayout01 = (LinearLayout) rootView;

      id = R.id.app_contextual_menu;
      AppContextualMenu appContextualMenu = ViewBindings.findChildViewById(rootView, id);
      if (appContextualMenu == null) {
        break missingId;
      }

      id = R.id.empty_trissels;
      TextView emptyTrissels = ViewBindings.findChildViewById(rootView, id);
      if (emptyTrissels == null) {
        break missingId;
      }

      id = R.id.ivc_copyrightview_results;
      TextView ivcCopyrightviewResults = ViewBindings.findChildViewById(rootView, id);
      if (ivcCopyrightviewResults == null) {
        break missingId;
      }

      id = R.id.new_empty;
      TextView newEmpty = ViewBindings.findChildViewById(rootView, id);
      if (newEmpty == null) {
        break missingId;
      }

      id = R.id.trisselsList;
      ExpandableListView trisselsList = ViewBindings.findChildViewById(rootView, id);
      if (trisselsList == null) {
        break missingId;
      }

      return new AnalysisPairTrisselsBinding((LinearLayout) rootView, LinearLayout01,
          appContextualMenu, emptyTrissels, ivcCopyrightviewResults, newEmpty, trisselsList);
    }
    // Reached only through a break. For example, if app_contextual_menu was found but
    // empty_trissels was not, id still holds R.id.empty_trissels and the message names that entry
    // in package:id/name form. The String may reuse the label's name because Java keeps labels in
    // a separate namespace.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
