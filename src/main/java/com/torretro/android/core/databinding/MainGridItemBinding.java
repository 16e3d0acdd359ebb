/*
 * Binds one grid item layout, a ConstraintLayout holding an image view and a text view, to final
 * fields. The inflate overloads build it from R.layout.main_grid_item and defer to bind. bind
 * finds image_view and then text_view, and throws naming whichever is missing first. The root
 * appears both as rootView and as mainGridItem.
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

public final class MainGridItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final ConstraintLayout mainGridItem;

  @NonNull
  public final TextView textView;

  private MainGridItemBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView imageView,
      @NonNull ConstraintLayout mainGridItem, @NonNull TextView textView) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.mainGridItem = mainGridItem;
    this.textView = textView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainGridItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the item gets no container layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainGridItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is fixed to false so the item is added only once, by addView below; that step needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.main_grid_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainGridItemBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be reported by name.
    int id;
    missingId: {
      id = R.id.image_view;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      // This is a cast of the root, not a lookup. A root that is not a ConstraintLayout throws
      // ClassCastException, and only after image_view has already been found.
      ConstraintLayout mainGridItem = (ConstraintLayout) rootView;

      id = R.id.text_view;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      return new MainGridItemBinding((ConstraintLayout) rootView, imageView, mainGridItem,
          textView);
    }
    // id is either image_view or text_view here, whichever lookup broke out.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
