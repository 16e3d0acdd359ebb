/*
 * Provides typed access to the analysis_interact layout, a LinearLayout root whose children
 * include two ListViews, a contextual menu, add, analyze and clear controls, a restore-selection
 * icon and label, and several text labels. Both inflate paths funnel into bind, which resolves
 * each child id in declaration order and constructs the binding only when all are present. The
 * first absent view stops the sequence and yields a NullPointerException carrying that view's
 * resource name, so callers can rely on every public field being non-null.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torretro.android.core.R;
import com.torretro.android.core.views.AppContextualMenu;

public final class AnalysisInteractBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Separate from newList; each ListView is resolved by its own id, allergies_list here and
   * new_list below.
   */
  @NonNull
  public final ListView allergiesList;

  @NonNull
  public final AppContextualMenu appContextualMenu;

  @NonNull
  public final TextView btnAdd;

  @NonNull
  public final TextView btnAddAllergies;

  /**
   * The only control typed as Button; the add, add-allergies and clear controls are TextViews, and
   * a view of another type under R.id.btnAnalyze fails with ClassCastException in bind.
   */
  @NonNull
  public final Button btnAnalyze;

  @NonNull
  public final TextView btnClearAll;

  /**
   * Plain View type, so the lookup accepts whatever widget carries R.id.divider.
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
  public final TextView tvAllergies;

  @NonNull
  public final TextView tvDrugs;

  @NonNull
  public final TextView tvNoItemAnalysis;

  private AnalysisInteractBinding(@NonNull LinearLayout rootView, @NonNull ListView allergiesList,
      @NonNull AppContextualMenu appContextualMenu, @NonNull TextView btnAdd,
      @NonNull TextView btnAddAllergies, @NonNull Button btnAnalyze, @NonNull TextView btnClearAll,
      @NonNull View divider, @NonNull ListView newList, @NonNull ImageView restoreSelectionIcon,
      @NonNull TextView restoreSelectionText, @NonNull TextView tvAllergies,
      @NonNull TextView tvDrugs, @NonNull TextView tvNoItemAnalysis) {
    this.rootView = rootView;
    this.allergiesList = allergiesList;
    this.appContextualMenu = appContextualMenu;
    this.btnAdd = btnAdd;
    this.btnAddAllergies = btnAddAllergies;
    this.btnAnalyze = btnAnalyze;
    this.btnClearAll = btnClearAll;
    this.divider = divider;
    this.newList = newList;
    this.restoreSelectionIcon = restoreSelectionIcon;
    this.restoreSelectionText = restoreSelectionText;
    this.tvAllergies = tvAllergies;
    this.tvDrugs = tvDrugs;
    this.tvNoItemAnalysis = tvNoItemAnalysis;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AnalysisInteractBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AnalysisInteractBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is never left to the inflater, keeping the returned root the inflated
    // LinearLayout; when attachToParent is true, parent must be non-null for addView to succeed.
    View root = inflater.inflate(R.layout.analysis_interact, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AnalysisInteractBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block so its id can be reported.
    int id;
    missingId: {
      // Unlike AnalysisBinding, no field is taken from the root itself; every view below is a
      // descendant found by id.
      id = R.id.allergies_list;
      ListView allergiesList = ViewBindings.findChildViewById(rootView, id);
      if (allergiesList == null) {
        break missingId;
      }

      // The search is scoped to this root, so the same id used in other layouts does not
      // interfere.
      id = R.id.app_contextual_menu;
      AppContextualMenu appContextualMenu = ViewBindings.findChildViewById(rootView, id);
      if (appContextualMenu == null) {
        break missingId;
      }

      id = R.id.btnAdd;
      TextView btnAdd = ViewBindings.findChildViewById(rootView, id);
      if (btnAdd == null) {
        break missingId;
      }

      id = R.id.btnAddAllergies;
      TextView btnAddAllergies = ViewBindings.findChildViewById(rootView, id);
      if (btnAddAllergies == null) {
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

      id = R.id.tvAllergies;
      TextView tvAllergies = ViewBindings.findChildViewById(rootView, id);
      if (tvAllergies == null) {
        break missingId;
      }

      id = R.id.tvDrugs;
      TextView tvDrugs = ViewBindings.findChildViewById(rootView, id);
      if (tvDrugs == null) {
        break missingId;
      }

      id = R.id.tvNoItemAnalysis;
      TextView tvNoItemAnalysis = ViewBindings.findChildViewById(rootView, id);
      if (tvNoItemAnalysis == null) {
        break missingId;
      }

      // The root cast happens after all lookups, so a wrong root type surfaces only once every
      // child id was found.
      return new AnalysisInteractBinding((LinearLayout) rootView, allergiesList, appContextualMenu,
          btnAdd, btnAddAllergies, btnAnalyze, btnClearAll, divider, newList, restoreSelectionIcon,
          restoreSelectionText, tvAllergies, tvDrugs, tvNoItemAnalysis);
    }
    // The stored id is the failing one; converting it to a resource name makes the message
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
