/*
 * Holds typed references to the views of the analysis layout, whose root is a ConstraintLayout.
 * Callers either inflate the layout, optionally attaching it to a parent, or hand an existing root
 * to bind. Both paths end in bind, which resolves each child id in a fixed order and then passes
 * every view to the private constructor. If any lookup returns null, bind throws
 * NullPointerException naming the first missing id, so a partly filled binding is never returned.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torretro.android.core.R;
import com.torretro.android.core.views.AppContextualMenu;

public final class AnalysisBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Not a child lookup: bind assigns the root view itself here, so this field and getRoot() return
   * the same ConstraintLayout instance.
   */
  @NonNull
  public final ConstraintLayout LinearLayout01;

  @NonNull
  public final AppContextualMenu appContextualMenu;

  @NonNull
  public final LinearLayout bottomBar;

  @NonNull
  public final TextView btnAddDrug;

  @NonNull
  public final TextView btnAddSolution;

  /**
   * Typed as Button, while the add and clear controls are TextViews; a view of another type under
   * R.id.btnAnalyze would fail with ClassCastException at its assignment in bind.
   */
  @NonNull
  public final Button btnAnalyze;

  @NonNull
  public final TextView btnClearAll;

  /**
   * Declared as plain View, so any widget carrying R.id.divider satisfies the lookup.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final ListView newList;

  @NonNull
  public final ImageView restoreSelectionIcon;

  @NonNull
  public final TextView restoreSelectionText;

  @NonNull
  public final TextView tvNoItemAnalysis;

  @NonNull
  public final TextView tvNoItemImportantInfoAnalysis;

  private AnalysisBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout LinearLayout01, @NonNull AppContextualMenu appContextualMenu,
      @NonNull LinearLayout bottomBar, @NonNull TextView btnAddDrug,
      @NonNull TextView btnAddSolution, @NonNull Button btnAnalyze, @NonNull TextView btnClearAll,
      @NonNull View divider, @NonNull ListView newList, @NonNull ImageView restoreSelectionIcon,
      @NonNull TextView restoreSelectionText, @NonNull TextView tvNoItemAnalysis,
      @NonNull TextView tvNoItemImportantInfoAnalysis) {
    this.rootView = rootView;
    this.LinearLayout01 = LinearLayout01;
    this.appContextualMenu = appContextualMenu;
    this.bottomBar = bottomBar;
    this.btnAddDrug = btnAddDrug;
    this.btnAddSolution = btnAddSolution;
    this.btnAnalyze = btnAnalyze;
    this.btnClearAll = btnClearAll;
    this.divider = divider;
    this.newList = newList;
    this.restoreSelectionIcon = restoreSelectionIcon;
    this.restoreSelectionText = restoreSelectionText;
    this.tvNoItemAnalysis = tvNoItemAnalysis;
    this.tvNoItemImportantInfoAnalysis = tvNoItemImportantInfoAnalysis;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AnalysisBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AnalysisBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so that inflate returns the inflated view rather than the
    // parent; attachment happens through addView below, which needs a non-null parent whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.analysis, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AnalysisBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block so its id can be reported.
    int id;
    missingId: {
      // The root doubles as LinearLayout01; this cast runs before any lookup, so a root that is
      // not a ConstraintLayout fails with ClassCastException instead of the missing-view error.
      ConstraintLayout LinearLayout01 = (ConstraintLayout) rootView;

      // Lookups search below the root in declaration order; the first null decides which id the
      // exception names, even when later views are also absent.
      id = R.id.app_contextual_menu;
      AppContextualMenu appContextualMenu = ViewBindings.findChildViewById(rootView, id);
      if (appContextualMenu == null) {
        break missingId;
      }

      id = R.id.bottomBar;
      LinearLayout bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.btnAddDrug;
      TextView btnAddDrug = ViewBindings.findChildViewById(rootView, id);
      if (btnAddDrug == null) {
        break missingId;
      }

      id = R.id.btnAddSolution;
      TextView btnAddSolution = ViewBindings.findChildViewById(rootView, id);
      if (btnAddSolution == null) {
        break missingId;
      }

      id = R.id.btnAnalyze;
      Button btnAnalyze = ViewBindings.findChildViewById(rootView, id);
      if (btnAnalyze == null) {
        break missingId;
      }

      id = R.id.btnClearAll;
      TextView btnClearAll = ViewBindings.findChildViewById(rootView, id);
      if (btnClearAll == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.new_list;
      ListView newList = ViewBindings.findChildViewById(rootView, id);
      if (newList == null) {
        break missingId;
      }

      id = R.id.restoreSelectionIcon;
      ImageView restoreSelectionIcon = ViewBindings.findChildViewById(rootView, id);
      if (restoreSelectionIcon == null) {
        break missingId;
      }

      id = R.id.restoreSelectionText;
      TextView restoreSelectionText = ViewBindings.findChildViewById(rootView, id);
      if (restoreSelectionText == null) {
        break missingId;
      }

      id = R.id.tvNoItemAnalysis;
      TextView tvNoItemAnalysis = ViewBindings.findChildViewById(rootView, id);
      if (tvNoItemAnalysis == null) {
        break missingId;
      }

      id = R.id.tvNoItemImportantInfoAnalysis;
      TextView tvNoItemImportantInfoAnalysis = ViewBindings.findChildViewById(rootView, id);
      if (tvNoItemImportantInfoAnalysis == null) {
        break missingId;
      }

      // Reached only when every lookup returned a view, so all @NonNull fields hold real views.
      return new AnalysisBinding((ConstraintLayout) rootView, LinearLayout01, appContextualMenu,
          bottomBar, btnAddDrug, btnAddSolution, btnAnalyze, btnClearAll, divider, newList,
          restoreSelectionIcon, restoreSelectionText, tvNoItemAnalysis,
          tvNoItemImportantInfoAnalysis);
    }
    // id still holds the last id tried, which is the one whose lookup failed; getResourceName
    // turns it into a package:type/name string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
