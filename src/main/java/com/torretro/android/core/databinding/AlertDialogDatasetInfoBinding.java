/*
 * Binds the alert_dialog_dataset_info layout, a ConstraintLayout root, to its six required
 * children: close and download buttons, name and description text views, and two plain View
 * separators. inflate builds the tree, attaches it to a parent only on request, and passes it to
 * bind. bind looks up each child by ID and throws at the first missing one; otherwise it passes
 * all six to the private constructor. A returned binding therefore has every field non-null and
 * fixed for its life.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torretro.android.core.R;

public final class AlertDialogDatasetInfoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button alertDialogDatasetInfoClose;

  @NonNull
  public final TextView alertDialogDatasetInfoDescription;

  @NonNull
  public final Button alertDialogDatasetInfoDownload;

  /**
   * Typed as a plain View, so any widget class under this ID is accepted; the other lookups
   * require their declared type.
   */
  @NonNull
  public final View alertDialogDatasetInfoFirstSeparator;

  @NonNull
  public final TextView alertDialogDatasetInfoName;

  @NonNull
  public final View alertDialogDatasetInfoSecondSeparator;

  private AlertDialogDatasetInfoBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button alertDialogDatasetInfoClose,
      @NonNull TextView alertDialogDatasetInfoDescription,
      @NonNull Button alertDialogDatasetInfoDownload,
      @NonNull View alertDialogDatasetInfoFirstSeparator,
      @NonNull TextView alertDialogDatasetInfoName,
      @NonNull View alertDialogDatasetInfoSecondSeparator) {
    this.rootView = rootView;
    this.alertDialogDatasetInfoClose = alertDialogDatasetInfoClose;
    this.alertDialogDatasetInfoDescription = alertDialogDatasetInfoDescription;
    this.alertDialogDatasetInfoDownload = alertDialogDatasetInfoDownload;
    this.alertDialogDatasetInfoFirstSeparator = alertDialogDatasetInfoFirstSeparator;
    this.alertDialogDatasetInfoName = alertDialogDatasetInfoName;
    this.alertDialogDatasetInfoSecondSeparator = alertDialogDatasetInfoSecondSeparator;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AlertDialogDatasetInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns a detached root with no parent, leaving attachment to the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AlertDialogDatasetInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false because otherwise the inflater would return parent instead of the
    // layout root. bind would then search and cast the wrong view.
    View root = inflater.inflate(R.layout.alert_dialog_dataset_info, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true and parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlertDialogDatasetInfoBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      // Lookups follow the constructor's order: close, description, download, first separator,
      // name, second separator.
      id = R.id.alert_dialog_dataset_info_close;
      Button alertDialogDatasetInfoClose = ViewBindings.findChildViewById(rootView, id);
      if (alertDialogDatasetInfoClose == null) {
        break missingId;
      }

      id = R.id.alert_dialog_dataset_info_description;
      TextView alertDialogDatasetInfoDescription = ViewBindings.findChildViewById(rootView, id);
      if (alertDialogDatasetInfoDescription == null) {
        break missingId;
      }

      id = R.id.alert_dialog_dataset_info_download;
      Button alertDialogDatasetInfoDownload = ViewBindings.findChildViewById(rootView, id);
      if (alertDialogDatasetInfoDownload == null) {
        break missingId;
      }

      id = R.id.alert_dialog_dataset_info_first_separator;
      // Any View type satisfies this lookup, so it breaks out only when no view carries the ID.
      View alertDialogDatasetInfoFirstSeparator = ViewBindings.findChildViewById(rootView, id);
      if (alertDialogDatasetInfoFirstSeparator == null) {
        break missingId;
      }

      id = R.id.alert_dialog_dataset_info_name;
      TextView alertDialogDatasetInfoName = ViewBindings.findChildViewById(rootView, id);
      if (alertDialogDatasetInfoName == null) {
        break missingId;
      }

      id = R.id.alert_dialog_dataset_info_second_separator;
      View alertDialogDatasetInfoSecondSeparator = ViewBindings.findChildViewById(rootView, id);
      if (alertDialogDatasetInfoSecondSeparator == null) {
        break missingId;
      }

      // The ConstraintLayout cast runs last, so a root of another type throws ClassCastException
      // after all six lookups.
      return new AlertDialogDatasetInfoBinding((ConstraintLayout) rootView,
          alertDialogDatasetInfoClose, alertDialogDatasetInfoDescription,
          alertDialogDatasetInfoDownload, alertDialogDatasetInfoFirstSeparator,
          alertDialogDatasetInfoName, alertDialogDatasetInfoSecondSeparator);
    }
    // If, say, description and name are both absent, the break happens at description, so only
    // that resource name appears in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
