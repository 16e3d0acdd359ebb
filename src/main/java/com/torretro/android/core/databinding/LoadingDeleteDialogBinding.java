/*
 * Holds typed, final references to the progress bar and the text view inside the
 * ConstraintLayout-rooted layout R.layout.loading_delete_dialog. Both inflate overloads build the
 * view tree from that layout and pass it to bind. bind can also be called directly on a tree that
 * already exists. bind looks up each required child by id and stops at the first one that is
 * absent, throwing with that id's resource name, so a returned object always has both children
 * set.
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

public final class LoadingDeleteDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ProgressBar progressBardeletedataset;

  @NonNull
  public final TextView textViewdeletingdataset;

  /**
   * Private, so instances come only from bind, after every view has been found.
   */
  private LoadingDeleteDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull ProgressBar progressBardeletedataset,
      @NonNull TextView textViewdeletingdataset) {
    this.rootView = rootView;
    this.progressBardeletedataset = progressBardeletedataset;
    this.textViewdeletingdataset = textViewdeletingdataset;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoadingDeleteDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoadingDeleteDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always passed as false here and the view is added by hand below, so parent only
    // supplies layout params; when attachToParent is true, parent must not be null or addView
    // fails.
    View root = inflater.inflate(R.layout.loading_delete_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoadingDeleteDialogBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be reported by name.
    int id;
    missingId: {
      id = R.id.progressBardeletedataset;
      // findChildViewById searches below rootView, not rootView itself, so a child is needed for
      // each field.
      ProgressBar progressBardeletedataset = ViewBindings.findChildViewById(rootView, id);
      if (progressBardeletedataset == null) {
        break missingId;
      }

      id = R.id.textViewdeletingdataset;
      TextView textViewdeletingdataset = ViewBindings.findChildViewById(rootView, id);
      if (textViewdeletingdataset == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the given root is not a ConstraintLayout.
      return new LoadingDeleteDialogBinding((ConstraintLayout) rootView, progressBardeletedataset,
          textViewdeletingdataset);
    }
    // Reached only through a break; id still holds the id that failed, and getResourceName turns
    // it into its full package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
