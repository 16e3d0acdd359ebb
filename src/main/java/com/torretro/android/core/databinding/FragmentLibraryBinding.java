/*
 * Wraps the fragment_library layout in a holder of fourteen required views, one of which is
 * exposed through its own nested binding class. inflate builds the tree and passes its root to
 * bind, which walks the ids in a fixed order, stopping at the first missing one with a
 * NullPointerException naming it. For the nested case, bind first finds that subtree's root view
 * under this tree, then hands it to the nested binding's bind and stores the result instead of the
 * raw view.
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

/**
 * Built only through bind, as the constructor is private; every public field is final and non-null
 * once built.
 */
public final class FragmentLibraryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView cbUpgradeText;

  /**
   * Typed as another layout's binding class, not as a View, so callers reach that layout's
   * children through this object.
   */
  @NonNull
  public final CoachmarkUseDownloadIconBinding couchmarkForDownloadIcon;

  @NonNull
  public final ProgressBar loaingProgress;

  @NonNull
  public final TextView noDatabases;

  @NonNull
  public final RecyclerView recyclerViewAvailableDatasets;

  @NonNull
  public final RecyclerView recyclerViewDownloadedDatasets;

  @NonNull
  public final RecyclerView recyclerViewModules;

  @NonNull
  public final TextView textViewAvailableDownloads;

  @NonNull
  public final TextView textViewDownloadAll;

  @NonNull
  public final TextView textViewDownloadedDatasets;

  @NonNull
  public final TextView textViewEdit;

  @NonNull
  public final TextView textViewLibraryLabel;

  @NonNull
  public final TextView textViewModules;

  /**
   * Typed as plain View, so callers get only View methods on it without a cast.
   */
  @NonNull
  public final View viewLibraryTopDivider;

  private FragmentLibraryBinding(@NonNull LinearLayout rootView, @NonNull TextView cbUpgradeText,
      @NonNull CoachmarkUseDownloadIconBinding couchmarkForDownloadIcon,
      @NonNull ProgressBar loaingProgress, @NonNull TextView noDatabases,
      @NonNull RecyclerView recyclerViewAvailableDatasets,
      @NonNull RecyclerView recyclerViewDownloadedDatasets,
      @NonNull RecyclerView recyclerViewModules, @NonNull TextView textViewAvailableDownloads,
      @NonNull TextView textViewDownloadAll, @NonNull TextView textViewDownloadedDatasets,
      @NonNull TextView textViewEdit, @NonNull TextView textViewLibraryLabel,
      @NonNull TextView textViewModules, @NonNull View viewLibraryTopDivider) {
    this.rootView = rootView;
    this.cbUpgradeText = cbUpgradeText;
    this.couchmarkForDownloadIcon = couchmarkForDownloadIcon;
    this.loaingProgress = loaingProgress;
    this.noDatabases = noDatabases;
    this.recyclerViewAvailableDatasets = recyclerViewAvailableDatasets;
    this.recyclerViewDownloadedDatasets = recyclerViewDownloadedDatasets;
    this.recyclerViewModules = recyclerViewModules;
    this.textViewAvailableDownloads = textViewAvailableDownloads;
    this.textViewDownloadAll = textViewDownloadAll;
    this.textViewDownloadedDatasets = textViewDownloadedDatasets;
    this.textViewEdit = textViewEdit;
    this.textViewLibraryLabel = textViewLibraryLabel;
    this.textViewModules = textViewModules;
    this.viewLibraryTopDivider = viewLibraryTopDivider;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLibraryBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached: a null parent means no container layout params and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLibraryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never forwarded to the inflater; the parent just shapes layout params and
    // addView attaches afterward, requiring a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_library, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLibraryBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so the failure message can name the missing view.
    int id;
    // Fourteen lookups run in field order; a break at any of them carries the current id to the
    // throw below, e.g. a missing no_databases id ends the walk after cb_upgrade_text,
    // couchmarkForDownloadIcon and loaing_progress were found.
    missingId: {
      id = R.id.cb_upgrade_text;
      TextView cbUpgradeText = ViewBindings.findChildViewById(rootView, id);
      if (cbUpgradeText == null) {
        break missingId;
      }

      id = R.id.couchmarkForDownloadIcon;
      // Looked up as a generic View because it is the root of a layout that has its own binding
      // class, not a widget stored directly.
      View couchmarkForDownloadIcon = ViewBindings.findChildViewById(rootView, id);
      if (couchmarkForDownloadIcon == null) {
        break missingId;
      }
      // Runs right after the null check, so the nested bind always gets a non-null view, and
      // before the remaining lookups; an exception from it leaves bind directly, not through the
      // missingId path.
      CoachmarkUseDownloadIconBinding binding_couchmarkForDownloadIcon = CoachmarkUseDownloadIconBinding.bind(couchmarkForDownloadIcon);

      id = R.id.loaing_progress;
      ProgressBar loaingProgress = ViewBindings.findChildViewById(rootView, id);
      if (loaingProgress == null) {
        break missingId;
      }

      id = R.id.no_databases;
      TextView noDatabases = ViewBindings.findChildViewById(rootView, id);
      if (noDatabases == null) {
        break missingId;
      }

      id = R.id.recyclerViewAvailableDatasets;
      RecyclerView recyclerViewAvailableDatasets = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewAvailableDatasets == null) {
        break missingId;
      }

      id = R.id.recyclerViewDownloadedDatasets;
      RecyclerView recyclerViewDownloadedDatasets = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewDownloadedDatasets == null) {
        break missingId;
      }

      id = R.id.recyclerViewModules;
      RecyclerView recyclerViewModules = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewModules == null) {
        break missingId;
      }

      id = R.id.textViewAvailableDownloads;
      TextView textViewAvailableDownloads = ViewBindings.findChildViewById(rootView, id);
      if (textViewAvailableDownloads == null) {
        break missingId;
      }

      id = R.id.textViewDownloadAll;
      TextView textViewDownloadAll = ViewBindings.findChildViewById(rootView, id);
      if (textViewDownloadAll == null) {
        break missingId;
      }

      id = R.id.textViewDownloadedDatasets;
      TextView textViewDownloadedDatasets = ViewBindings.findChildViewById(rootView, id);
      if (textViewDownloadedDatasets == null) {
        break missingId;
      }

      id = R.id.textViewEdit;
      TextView textViewEdit = ViewBindings.findChildViewById(rootView, id);
      if (textViewEdit == null) {
        break missingId;
      }

      id = R.id.textViewLibraryLabel;
      TextView textViewLibraryLabel = ViewBindings.findChildViewById(rootView, id);
      if (textViewLibraryLabel == null) {
        break missingId;
      }

      id = R.id.textViewModules;
      TextView textViewModules = ViewBindings.findChildViewById(rootView, id);
      if (textViewModules == null) {
        break missingId;
      }

      id = R.id.viewLibraryTopDivider;
      View viewLibraryTopDivider = ViewBindings.findChildViewById(rootView, id);
      if (viewLibraryTopDivider == null) {
        break missingId;
      }

      // Passes the nested binding, not the raw couchmarkForDownloadIcon view, in the constructor's
      // third slot; the root cast throws ClassCastException if rootView is not a LinearLayout.
      return new FragmentLibraryBinding((LinearLayout) rootView, cbUpgradeText,
          binding_couchmarkForDownloadIcon, loaingProgress, noDatabases,
          recyclerViewAvailableDatasets, recyclerViewDownloadedDatasets, recyclerViewModules,
          textViewAvailableDownloads, textViewDownloadAll, textViewDownloadedDatasets,
          textViewEdit, textViewLibraryLabel, textViewModules, viewLibraryTopDivider);
    }
    // Reached only via a break; id names the first lookup that returned null, in
    // package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
