/*
 * Binds the view_item_monograph_expand_field layout, a LinearLayout root holding a divider, an
 * image view, a field name text view, a RecyclerView and an inner LinearLayout. Both inflate
 * overloads inflate the layout and call bind. bind locates the five children in order, then
 * returns the binding or throws naming the first missing id.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torretro.android.core.R;

public final class ViewItemMonographExpandFieldBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View divider;

  @NonNull
  public final ImageView libraryDatasetAction;

  @NonNull
  public final TextView textViewMonographFieldName;

  /**
   * Callers attach any adapter or layout manager to this RecyclerView themselves; nothing here
   * sets either.
   */
  @NonNull
  public final RecyclerView viewChildContainer;

  /**
   * viewParent is found by id through ViewBindings.findChildViewById, which searches only below
   * the root. It is therefore a child LinearLayout, distinct from the root.
   */
  @NonNull
  public final LinearLayout viewParent;

  private ViewItemMonographExpandFieldBinding(@NonNull LinearLayout rootView,
      @NonNull View divider, @NonNull ImageView libraryDatasetAction,
      @NonNull TextView textViewMonographFieldName, @NonNull RecyclerView viewChildContainer,
      @NonNull LinearLayout viewParent) {
    this.rootView = rootView;
    this.divider = divider;
    this.libraryDatasetAction = libraryDatasetAction;
    this.textViewMonographFieldName = textViewMonographFieldName;
    this.viewChildContainer = viewChildContainer;
    this.viewParent = viewParent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewItemMonographExpandFieldBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewItemMonographExpandFieldBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_item_monograph_expand_field, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewItemMonographExpandFieldBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // If the divider is absent, the block is left at once with id equal to R.id.divider, and no
    // other lookup runs.
    missingId: {
      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.library_dataset_action;
      ImageView libraryDatasetAction = ViewBindings.findChildViewById(rootView, id);
      if (libraryDatasetAction == null) {
        break missingId;
      }

      id = R.id.textViewMonographFieldName;
      TextView textViewMonographFieldName = ViewBindings.findChildViewById(rootView, id);
      if (textViewMonographFieldName == null) {
        break missingId;
      }

      id = R.id.viewChildContainer;
      RecyclerView viewChildContainer = ViewBindings.findChildViewById(rootView, id);
      if (viewChildContainer == null) {
        break missingId;
      }

      id = R.id.viewParent;
      LinearLayout viewParent = ViewBindings.findChildViewById(rootView, id);
      if (viewParent == null) {
        break missingId;
      }

      return new ViewItemMonographExpandFieldBinding((LinearLayout) rootView, divider,
          libraryDatasetAction, textViewMonographFieldName, viewChildContainer, viewParent);
    }
    // Reached only through a break, when id holds the first of the five ids that had no matching
    // child.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
