/*
 * Turns the fragment_datasetindexitems layout into a holder of its five required child views.
 * Either inflate overload builds the view tree and hands its root to bind, which looks up each
 * child by id in a fixed order and either constructs the holder or throws naming the first id not
 * found. All fields are final and set once in the private constructor.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torretro.android.core.R;

public final class FragmentDatasetindexitemsBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which returns it typed as LinearLayout rather than
   * plain View.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout progressView;

  @NonNull
  public final RecyclerView recyclerViewItems;

  @NonNull
  public final AppCompatSpinner searchResultSpinner;

  @NonNull
  public final TextView textViewDatasetIndexLabel;

  @NonNull
  public final TextView textViewNoResults;

  private FragmentDatasetindexitemsBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout progressView, @NonNull RecyclerView recyclerViewItems,
      @NonNull AppCompatSpinner searchResultSpinner,
      @NonNull TextView textViewDatasetIndexLabel, @NonNull TextView textViewNoResults) {
    this.rootView = rootView;
    this.progressView = progressView;
    this.recyclerViewItems = recyclerViewItems;
    this.searchResultSpinner = searchResultSpinner;
    this.textViewDatasetIndexLabel = textViewDatasetIndexLabel;
    this.textViewNoResults = textViewNoResults;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDatasetindexitemsBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, so the root is created detached and gets no
    // layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDatasetindexitemsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false in the inflater call; the parent, when given, only supplies the
    // root's layout params, and addView below attaches it, which needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_datasetindexitems, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDatasetindexitemsBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so the failure message can name the missing view.
    int id;
    // A break leaves this block with id still holding the lookup that failed; e.g. if progressView
    // is found but recyclerViewItems is not, execution jumps to the throw with id equal to
    // R.id.recyclerViewItems, and the later views are never checked.
    missingId: {
      id = R.id.progressView;
      LinearLayout progressView = ViewBindings.findChildViewById(rootView, id);
      if (progressView == null) {
        break missingId;
      }

      id = R.id.recyclerViewItems;
      RecyclerView recyclerViewItems = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewItems == null) {
        break missingId;
      }

      id = R.id.search_result_spinner;
      AppCompatSpinner searchResultSpinner = ViewBindings.findChildViewById(rootView, id);
      if (searchResultSpinner == null) {
        break missingId;
      }

      id = R.id.textViewDatasetIndexLabel;
      TextView textViewDatasetIndexLabel = ViewBindings.findChildViewById(rootView, id);
      if (textViewDatasetIndexLabel == null) {
        break missingId;
      }

      id = R.id.textViewNoResults;
      TextView textViewNoResults = ViewBindings.findChildViewById(rootView, id);
      if (textViewNoResults == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the bound root is not a LinearLayout.
      return new FragmentDatasetindexitemsBinding((LinearLayout) rootView, progressView,
          recyclerViewItems, searchResultSpinner, textViewDatasetIndexLabel, textViewNoResults);
    }
    // getResourceName gives the full package:type/entry form of the id for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
