/*
 * Binds the view_item_database layout, a ConstraintLayout holding two image views and three text
 * views, and exposes each as a final public field. Both inflate overloads end in bind. bind looks
 * up the five children in declaration order and builds the binding only when all are found.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torretro.android.core.R;

public final class ViewItemDatabaseBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageViewDragHandle;

  @NonNull
  public final ImageView libraryDatasetAction;

  @NonNull
  public final TextView textViewDatabaseName;

  @NonNull
  public final TextView textViewDatabaseSize;

  @NonNull
  public final TextView textViewExpiredDatabase;

  /**
   * Private so that instances come only from bind, which has already checked every argument for
   * null.
   */
  private ViewItemDatabaseBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imageViewDragHandle, @NonNull ImageView libraryDatasetAction,
      @NonNull TextView textViewDatabaseName, @NonNull TextView textViewDatabaseSize,
      @NonNull TextView textViewExpiredDatabase) {
    this.rootView = rootView;
    this.imageViewDragHandle = imageViewDragHandle;
    this.libraryDatasetAction = libraryDatasetAction;
    this.textViewDatabaseName = textViewDatabaseName;
    this.textViewDatabaseSize = textViewDatabaseSize;
    this.textViewExpiredDatabase = textViewExpiredDatabase;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewItemDatabaseBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent and no attaching, the returned root gets no parent-generated layout params
    // and is not attached to anything.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewItemDatabaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_item_database, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewItemDatabaseBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The lookups run in a fixed order and stop at the first null. For example, if
    // textViewDatabaseName were absent, id would hold R.id.textViewDatabaseName and the two later
    // lookups would not run.
    missingId: {
      id = R.id.imageViewDragHandle;
      ImageView imageViewDragHandle = ViewBindings.findChildViewById(rootView, id);
      if (imageViewDragHandle == null) {
        break missingId;
      }

      id = R.id.library_dataset_action;
      ImageView libraryDatasetAction = ViewBindings.findChildViewById(rootView, id);
      if (libraryDatasetAction == null) {
        break missingId;
      }

      id = R.id.textViewDatabaseName;
      TextView textViewDatabaseName = ViewBindings.findChildViewById(rootView, id);
      if (textViewDatabaseName == null) {
        break missingId;
      }

      id = R.id.textViewDatabaseSize;
      TextView textViewDatabaseSize = ViewBindings.findChildViewById(rootView, id);
      if (textViewDatabaseSize == null) {
        break missingId;
      }

      id = R.id.textViewExpiredDatabase;
      TextView textViewExpiredDatabase = ViewBindings.findChildViewById(rootView, id);
      if (textViewExpiredDatabase == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only after all five children are found, so a missing
      // child is reported before a wrong root type would raise ClassCastException.
      return new ViewItemDatabaseBinding((ConstraintLayout) rootView, imageViewDragHandle,
          libraryDatasetAction, textViewDatabaseName, textViewDatabaseSize, textViewExpiredDatabase);
    }
    // getResourceName turns the failing id into its package:type/entry name for the message, and
    // the method throws instead of returning a partly filled binding.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
