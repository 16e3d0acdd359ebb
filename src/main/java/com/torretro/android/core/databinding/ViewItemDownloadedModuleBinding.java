/*
 * Binds the view_item_downloaded_module layout, whose ConstraintLayout root holds six text views
 * and a progress bar, into one object with a final field per child. Views come either from
 * inflating the layout through an inflate overload or from an existing view passed to bind. On
 * every path, bind performs the seven lookups and either returns a fully populated binding or
 * throws.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torretro.android.core.R;

public final class ViewItemDownloadedModuleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView textViewBookName;

  @NonNull
  public final TextView textViewLibraryDescription;

  @NonNull
  public final TextView textViewStatementId;

  @NonNull
  public final TextView textViewUpdateModuleHistory;

  @NonNull
  public final TextView textViewUpdating;

  @NonNull
  public final TextView textViewVersion;

  @NonNull
  public final ProgressBar updateProgress;

  /**
   * Takes the root and the seven children in the same order as the fields, and only bind calls it
   * after each child has passed its null check.
   */
  private ViewItemDownloadedModuleBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView textViewBookName, @NonNull TextView textViewLibraryDescription,
      @NonNull TextView textViewStatementId, @NonNull TextView textViewUpdateModuleHistory,
      @NonNull TextView textViewUpdating, @NonNull TextView textViewVersion,
      @NonNull ProgressBar updateProgress) {
    this.rootView = rootView;
    this.textViewBookName = textViewBookName;
    this.textViewLibraryDescription = textViewLibraryDescription;
    this.textViewStatementId = textViewStatementId;
    this.textViewUpdateModuleHistory = textViewUpdateModuleHistory;
    this.textViewUpdating = textViewUpdating;
    this.textViewVersion = textViewVersion;
    this.updateProgress = updateProgress;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the exact root passed to bind, typed as ConstraintLayout rather than View through
    // the covariant override.
    return rootView;
  }

  @NonNull
  public static ViewItemDownloadedModuleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewItemDownloadedModuleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attachToRoot is false only lets the inflater build layout params of the
    // parent's type for the root. The root is not attached at this point, and inflate returns the
    // root itself rather than the parent.
    View root = inflater.inflate(R.layout.view_item_downloaded_module, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewItemDownloadedModuleBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // With seven required children, a layout missing any one of them ends in the throw below,
    // which names that child. The labeled break keeps a single error path instead of seven copies
    // of it.
    missingId: {
      id = R.id.textViewBookName;
      TextView textViewBookName = ViewBindings.findChildViewById(rootView, id);
      if (textViewBookName == null) {
        break missingId;
      }

      id = R.id.textViewLibraryDescription;
      TextView textViewLibraryDescription = ViewBindings.findChildViewById(rootView, id);
      if (textViewLibraryDescription == null) {
        break missingId;
      }

      id = R.id.textViewStatementId;
      TextView textViewStatementId = ViewBindings.findChildViewById(rootView, id);
      if (textViewStatementId == null) {
        break missingId;
      }

      id = R.id.textViewUpdateModuleHistory;
      TextView textViewUpdateModuleHistory = ViewBindings.findChildViewById(rootView, id);
      if (textViewUpdateModuleHistory == null) {
        break missingId;
      }

      id = R.id.textViewUpdating;
      TextView textViewUpdating = ViewBindings.findChildViewById(rootView, id);
      if (textViewUpdating == null) {
        break missingId;
      }

      id = R.id.textViewVersion;
      TextView textViewVersion = ViewBindings.findChildViewById(rootView, id);
      if (textViewVersion == null) {
        break missingId;
      }

      id = R.id.updateProgress;
      // The progress bar is looked up last, so its absence is reported only after all six text
      // views were found.
      ProgressBar updateProgress = ViewBindings.findChildViewById(rootView, id);
      if (updateProgress == null) {
        break missingId;
      }

      return new ViewItemDownloadedModuleBinding((ConstraintLayout) rootView, textViewBookName,
          textViewLibraryDescription, textViewStatementId, textViewUpdateModuleHistory,
          textViewUpdating, textViewVersion, updateProgress);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
