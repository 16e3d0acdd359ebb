/*
 * Wraps the analysis_pair layout, rooted in a NestedScrollView, and exposes its inner
 * LinearLayout, RecyclerViews, ListView, contextual menu and result labels. inflate creates the
 * hierarchy and optionally attaches it, then bind resolves each child by id in declaration order
 * and passes them to the private constructor. Any absent child aborts with a NullPointerException
 * naming the first missing id, so a returned binding has all fields set.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torretro.android.core.R;
import com.torretro.android.core.views.AppContextualMenu;

public final class AnalysisPairBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  /**
   * Looked up as a child by R.id.LinearLayout01, unlike the same-named field in AnalysisBinding
   * that is the root itself; here it is a view distinct from getRoot().
   */
  @NonNull
  public final LinearLayout LinearLayout01;

  /**
   * Three RecyclerViews are bound here: this one, dupTherapiesRv and newListRv, each under its own
   * id.
   */
  @NonNull
  public final RecyclerView allergiesInteractionsList;

  @NonNull
  public final AppContextualMenu appContextualMenu;

  @NonNull
  public final RecyclerView dupTherapiesRv;

  @NonNull
  public final TextView dupTherapiesTv;

  @NonNull
  public final TextView ivcCopyrightviewResults;

  @NonNull
  public final TextView ivcSiteForResults;

  @NonNull
  public final TextView newEmpty;

  /**
   * newList and newListRv are separate views with separate ids, new_list and new_list_rv, and both
   * are required.
   */
  @NonNull
  public final ListView newList;

  @NonNull
  public final RecyclerView newListRv;

  @NonNull
  public final TextView tvAllergiesInteractions;

  @NonNull
  public final TextView tvDrugInteractions;

  @NonNull
  public final TextView tvNoResult;

  private AnalysisPairBinding(@NonNull NestedScrollView rootView,
      @NonNull LinearLayout LinearLayout01, @NonNull RecyclerView allergiesInteractionsList,
      @NonNull AppContextualMenu appContextualMenu, @NonNull RecyclerView dupTherapiesRv,
      @NonNull TextView dupTherapiesTv, @NonNull TextView ivcCopyrightviewResults,
      @NonNull TextView ivcSiteForResults, @NonNull TextView newEmpty, @NonNull ListView newList,
      @NonNull RecyclerView newListRv, @NonNull TextView tvAllergiesInteractions,
      @NonNull TextView tvDrugInteractions, @NonNull TextView tvNoResult) {
    this.rootView = rootView;
    this.LinearLayout01 = LinearLayout01;
    this.allergiesInteractionsList = allergiesInteractionsList;
    this.appContextualMenu = appContextualMenu;
    this.dupTherapiesRv = dupTherapiesRv;
    this.dupTherapiesTv = dupTherapiesTv;
    this.ivcCopyrightviewResults = ivcCopyrightviewResults;
    this.ivcSiteForResults = ivcSiteForResults;
    this.newEmpty = newEmpty;
    this.newList = newList;
    this.newListRv = newListRv;
    this.tvAllergiesInteractions = tvAllergiesInteractions;
    this.tvDrugInteractions = tvDrugInteractions;
    this.tvNoResult = tvNoResult;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static AnalysisPairBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AnalysisPairBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so inflate returns the NestedScrollView itself; addView below
    // attaches it, and needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.analysis_pair, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AnalysisPairBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block so its id can be reported.
    int id;
    missingId: {
      // findChildViewById searches only below the root, so an id placed on the root
      // NestedScrollView itself would not match and would be reported missing.
      id = R.id.LinearLayout01;
      LinearLayout LinearLayout01 = ViewBindings.findChildViewById(rootView, id);
      if (LinearLayout01 == null) {
        break missingId;
      }

      id = R.id.allergies_interactions_list;
      RecyclerView allergiesInteractionsList = ViewBindings.findChildViewById(rootView, id);
      if (allergiesInteractionsList == null) {
        break missingId;
      }

      id = R.id.app_contextual_menu;
      AppContextualMenu appContextualMenu = ViewBindings.findChildViewById(rootView, id);
      if (appContextualMenu == null) {
        break missingId;
      }

      id = R.id.dupTherapiesRv;
      RecyclerView dupTherapiesRv = ViewBindings.findChildViewById(rootView, id);
      if (dupTherapiesRv == null) {
        break missingId;
      }

      id = R.id.dup_therapies_tv;
      TextView dupTherapiesTv = ViewBindings.findChildViewById(rootView, id);
      if (dupTherapiesTv == null) {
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

      id = R.id.new_empty;
      TextView newEmpty = ViewBindings.findChildViewById(rootView, id);
      if (newEmpty == null) {
        break missingId;
      }

      id = R.id.new_list;
      ListView newList = ViewBindings.findChildViewById(rootView, id);
      if (newList == null) {
        break missingId;
      }

      // Resolved separately from new_list just above; a layout that dropped either view fails
      // here, even if a screen uses only one of them.
      id = R.id.new_list_rv;
      RecyclerView newListRv = ViewBindings.findChildViewById(rootView, id);
      if (newListRv == null) {
        break missingId;
      }

      id = R.id.tvAllergiesInteractions;
      TextView tvAllergiesInteractions = ViewBindings.findChildViewById(rootView, id);
      if (tvAllergiesInteractions == null) {
        break missingId;
      }

      id = R.id.tvDrugInteractions;
      TextView tvDrugInteractions = ViewBindings.findChildViewById(rootView, id);
      if (tvDrugInteractions == null) {
        break missingId;
      }

      id = R.id.tvNoResult;
      TextView tvNoResult = ViewBindings.findChildViewById(rootView, id);
      if (tvNoResult == null) {
        break missingId;
      }

      // The root cast is deferred until every lookup succeeded; a root that is not a
      // NestedScrollView then fails with ClassCastException rather than the missing-view message.
      return new AnalysisPairBinding((NestedScrollView) rootView, LinearLayout01,
          allergiesInteractionsList, appContextualMenu, dupTherapiesRv, dupTherapiesTv,
          ivcCopyrightviewResults, ivcSiteForResults, newEmpty, newList, newListRv,
          tvAllergiesInteractions, tvDrugInteractions, tvNoResult);
    }
    // id holds the failing id from the last lookup; its resource name, in package:type/name form,
    // is appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
