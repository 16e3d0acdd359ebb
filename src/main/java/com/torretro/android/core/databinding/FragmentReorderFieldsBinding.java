/*
 * Gives typed access to the reorder-fields layout: an ImageView for a menu, a RecyclerView and a
 * title TextView under a ConstraintLayout root. Callers either call inflate, which delegates to
 * bind, or pass an already inflated view straight to bind. bind checks the three children in a
 * fixed order and stops at the first one missing, so a binding exists only when all three were
 * found.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torretro.android.core.R;

public final class FragmentReorderFieldsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageReorderViewMoreMenu;

  @NonNull
  public final RecyclerView reorderRecyclerView;

  @NonNull
  public final TextView textViewTitle;

  private FragmentReorderFieldsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imageReorderViewMoreMenu, @NonNull RecyclerView reorderRecyclerView,
      @NonNull TextView textViewTitle) {
    this.rootView = rootView;
    this.imageReorderViewMoreMenu = imageReorderViewMoreMenu;
    this.reorderRecyclerView = reorderRecyclerView;
    this.textViewTitle = textViewTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentReorderFieldsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentReorderFieldsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so its LayoutParams can be generated, but attach is always false here
    // and the optional addView below does the attaching; attachToParent true requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.fragment_reorder_fields, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentReorderFieldsBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so on a break it names the child that was absent. For example,
    // if only the title is missing, the first two lookups succeed, id is R.id.textViewTitle, and
    // the message ends with that id's resource name.
    missingId: {
      id = R.id.imageReorderViewMoreMenu;
      ImageView imageReorderViewMoreMenu = ViewBindings.findChildViewById(rootView, id);
      if (imageReorderViewMoreMenu == null) {
        break missingId;
      }

      id = R.id.reorder_RecyclerView;
      RecyclerView reorderRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (reorderRecyclerView == null) {
        break missingId;
      }

      id = R.id.textViewTitle;
      TextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      return new FragmentReorderFieldsBinding((ConstraintLayout) rootView,
          imageReorderViewMoreMenu, reorderRecyclerView, textViewTitle);
    }
    // getResourceName turns the int id into a readable "package:type/entry" name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
