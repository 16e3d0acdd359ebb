/*
 * Gives typed access to the search results layout, a LinearLayout root holding result lists,
 * status texts, spinners and containers. Three of its children are included layouts, and these are
 * wrapped in their own binding classes (IncludeShowTableLinkBinding,
 * ItemSearchResultProductTitleBinding, SelectedSearchResultsSpinnerTitleBinding) by calling their
 * bind methods on the found child views. inflate delegates to bind. bind resolves every child in a
 * fixed order and aborts at the first one missing, so a finished binding always has all seventeen
 * children set.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torretro.android.core.R;

public final class FragmentSearchResultsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox cbIbn;

  /**
   * This holds a nested binding, not a View; its root view is reached through
   * countryTable.getRoot().
   */
  @NonNull
  public final IncludeShowTableLinkBinding countryTable;

  @NonNull
  public final TextView databaseTitle;

  @NonNull
  public final TextView didYouMean;

  @NonNull
  public final TextView downloadRequired;

  /**
   * This is a nested binding over the included product-title layout, created from the view with id
   * fake_header.
   */
  @NonNull
  public final ItemSearchResultProductTitleBinding fakeHeader;

  @NonNull
  public final TextView noResultsForSelectedDatabases;

  @NonNull
  public final TextView noResultsFoundTextView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final AppCompatSpinner searchResultSpinner;

  @NonNull
  public final LinearLayout searchResultsContainer;

  @NonNull
  public final ProgressBar searchSpinner;

  /**
   * This is a nested binding created from the view with id selected_database_spinner.
   */
  @NonNull
  public final SelectedSearchResultsSpinnerTitleBinding selectedDatabaseSpinner;

  @NonNull
  public final LinearLayout showIbnLayout;

  @NonNull
  public final TextView showIbnText;

  @NonNull
  public final TextView showingResultsFor;

  @NonNull
  public final LinearLayout titleContainer;

  private FragmentSearchResultsBinding(@NonNull LinearLayout rootView, @NonNull CheckBox cbIbn,
      @NonNull IncludeShowTableLinkBinding countryTable, @NonNull TextView databaseTitle,
      @NonNull TextView didYouMean, @NonNull TextView downloadRequired,
      @NonNull ItemSearchResultProductTitleBinding fakeHeader,
      @NonNull TextView noResultsForSelectedDatabases, @NonNull TextView noResultsFoundTextView,
      @NonNull RecyclerView recyclerView, @NonNull AppCompatSpinner searchResultSpinner,
      @NonNull LinearLayout searchResultsContainer, @NonNull ProgressBar searchSpinner,
      @NonNull SelectedSearchResultsSpinnerTitleBinding selectedDatabaseSpinner,
      @NonNull LinearLayout showIbnLayout, @NonNull TextView showIbnText,
      @NonNull TextView showingResultsFor, @NonNull LinearLayout titleContainer) {
    this.rootView = rootView;
    this.cbIbn = cbIbn;
    this.countryTable = countryTable;
    this.databaseTitle = databaseTitle;
    this.didYouMean = didYouMean;
    this.downloadRequired = downloadRequired;
    this.fakeHeader = fakeHeader;
    this.noResultsForSelectedDatabases = noResultsForSelectedDatabases;
    this.noResultsFoundTextView = noResultsFoundTextView;
    this.recyclerView = recyclerView;
    this.searchResultSpinner = searchResultSpinner;
    this.searchResultsContainer = searchResultsContainer;
    this.searchSpinner = searchSpinner;
    this.selectedDatabaseSpinner = selectedDatabaseSpinner;
    this.showIbnLayout = showIbnLayout;
    this.showIbnText = showIbnText;
    this.showingResultsFor = showingResultsFor;
    this.titleContainer = titleContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSearchResultsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSearchResultsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach false so the parent only supplies layout params; attaching happens
    // through addView below, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_search_results, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSearchResultsBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup assigns id first so that a break from any step leaves id pointing at the missing
    // child for the message below.
    missingId: {
      id = R.id.cb_ibn;
      CheckBox cbIbn = ViewBindings.findChildViewById(rootView, id);
      if (cbIbn == null) {
        break missingId;
      }

      // The include is found as a plain View and only then handed to
      // IncludeShowTableLinkBinding.bind, which checks its four TextViews itself.
      id = R.id.country_table;
      View countryTable = ViewBindings.findChildViewById(rootView, id);
      if (countryTable == null) {
        break missingId;
      }
      // The nested bind runs before the remaining lookups, so a child missing inside the include
      // throws from IncludeShowTableLinkBinding with that include's id, not from this method.
      IncludeShowTableLinkBinding binding_countryTable = IncludeShowTableLinkBinding.bind(countryTable);

      id = R.id.database_title;
      TextView databaseTitle = ViewBindings.findChildViewById(rootView, id);
      if (databaseTitle == null) {
        break missingId;
      }

      id = R.id.did_you_mean;
      TextView didYouMean = ViewBindings.findChildViewById(rootView, id);
      if (didYouMean == null) {
        break missingId;
      }

      id = R.id.download_required;
      TextView downloadRequired = ViewBindings.findChildViewById(rootView, id);
      if (downloadRequired == null) {
        break missingId;
      }

      // The same two-step pattern as country_table: find the included root as a View, then bind it
      // so its inner ids are checked.
      id = R.id.fake_header;
      View fakeHeader = ViewBindings.findChildViewById(rootView, id);
      if (fakeHeader == null) {
        break missingId;
      }
      ItemSearchResultProductTitleBinding binding_fakeHeader = ItemSearchResultProductTitleBinding.bind(fakeHeader);

      id = R.id.no_results_for_selected_databases;
      TextView noResultsForSelectedDatabases = ViewBindings.findChildViewById(rootView, id);
      if (noResultsForSelectedDatabases == null) {
        break missingId;
      }

      id = R.id.no_results_found_text_view;
      TextView noResultsFoundTextView = ViewBindings.findChildViewById(rootView, id);
      if (noResultsFoundTextView == null) {
        break missingId;
      }

      // The recycler_view id is also looked up by HistoryBinding; lookups here search only below
      // this root, so the two layouts do not interfere.
      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.search_result_spinner;
      AppCompatSpinner searchResultSpinner = ViewBindings.findChildViewById(rootView, id);
      if (searchResultSpinner == null) {
        break missingId;
      }

      id = R.id.search_results_container;
      LinearLayout searchResultsContainer = ViewBindings.findChildViewById(rootView, id);
      if (searchResultsContainer == null) {
        break missingId;
      }

      id = R.id.search_spinner;
      ProgressBar searchSpinner = ViewBindings.findChildViewById(rootView, id);
      if (searchSpinner == null) {
        break missingId;
      }

      // The third nested binding follows; like the other two, a failure inside it surfaces as that
      // binding's own exception.
      id = R.id.selected_database_spinner;
      View selectedDatabaseSpinner = ViewBindings.findChildViewById(rootView, id);
      if (selectedDatabaseSpinner == null) {
        break missingId;
      }
      SelectedSearchResultsSpinnerTitleBinding binding_selectedDatabaseSpinner = SelectedSearchResultsSpinnerTitleBinding.bind(selectedDatabaseSpinner);

      id = R.id.show_ibn_layout;
      LinearLayout showIbnLayout = ViewBindings.findChildViewById(rootView, id);
      if (showIbnLayout == null) {
        break missingId;
      }

      id = R.id.show_ibn_text;
      TextView showIbnText = ViewBindings.findChildViewById(rootView, id);
      if (showIbnText == null) {
        break missingId;
      }

      id = R.id.showing_results_for;
      TextView showingResultsFor = ViewBindings.findChildViewById(rootView, id);
      if (showingResultsFor == null) {
        break missingId;
      }

      id = R.id.title_container;
      LinearLayout titleContainer = ViewBindings.findChildViewById(rootView, id);
      if (titleContainer == null) {
        break missingId;
      }

      // Arguments must match the constructor's parameter order; the three nested bindings are
      // passed in place of their raw Views.
      return new FragmentSearchResultsBinding((LinearLayout) rootView, cbIbn,
          binding_countryTable, databaseTitle, didYouMean, downloadRequired, binding_fakeHeader,
          noResultsForSelectedDatabases, noResultsFoundTextView, recyclerView,
          searchResultSpinner, searchResultsContainer, searchSpinner,
          binding_selectedDatabaseSpinner, showIbnLayout, showIbnText, showingResultsFor,
          titleContainer);
    }
    // Reached only by a break; getResourceName turns the failed id into its "package:id/name"
    // form, e.g. the name for R.id.cb_ibn if the checkbox was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
