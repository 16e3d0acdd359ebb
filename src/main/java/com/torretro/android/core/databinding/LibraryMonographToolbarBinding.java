/*
 * Gives typed access to the views of the library_monograph_toolbar layout, so callers reach its
 * six ImageButtons and inner LinearLayout through fields instead of repeated id lookups. Both
 * inflate overloads create the layout detached and pass its root to bind. bind looks up each
 * required child by id in a fixed order and builds the object only when every lookup succeeds. The
 * first id not found ends the lookups and is reported by resource name in a NullPointerException.
 * The root must be a HorizontalScrollView, and that one object is stored both as rootView and as
 * bottomToolbarLayout.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torretro.android.core.R;

public final class LibraryMonographToolbarBinding implements ViewBinding {
  @NonNull
  private final HorizontalScrollView rootView;

  @NonNull
  public final ImageButton addRemoveFavButton;

  @NonNull
  public final ImageButton adultLeafletButton;

  @NonNull
  public final HorizontalScrollView bottomToolbarLayout;

  @NonNull
  public final ImageButton drugIdButton;

  @NonNull
  public final ImageButton interactButton;

  @NonNull
  public final ImageButton ivcButton;

  @NonNull
  public final LinearLayout libraryToolbarLayout;

  @NonNull
  public final ImageButton pedLeafletButton;

  private LibraryMonographToolbarBinding(@NonNull HorizontalScrollView rootView,
      @NonNull ImageButton addRemoveFavButton, @NonNull ImageButton adultLeafletButton,
      @NonNull HorizontalScrollView bottomToolbarLayout, @NonNull ImageButton drugIdButton,
      @NonNull ImageButton interactButton, @NonNull ImageButton ivcButton,
      @NonNull LinearLayout libraryToolbarLayout, @NonNull ImageButton pedLeafletButton) {
    this.rootView = rootView;
    this.addRemoveFavButton = addRemoveFavButton;
    this.adultLeafletButton = adultLeafletButton;
    this.bottomToolbarLayout = bottomToolbarLayout;
    this.drugIdButton = drugIdButton;
    this.interactButton = interactButton;
    this.ivcButton = ivcButton;
    this.libraryToolbarLayout = libraryToolbarLayout;
    this.pedLeafletButton = pedLeafletButton;
  }

  @Override
  @NonNull
  public HorizontalScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static LibraryMonographToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent and false: the view is built without layout params from a parent and is left
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LibraryMonographToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach false in every case so bind always gets the layout's own root; when
    // attachToParent is true the view is added by hand, which needs a non-null parent or addView
    // throws NullPointerException.
    View root = inflater.inflate(R.layout.library_monograph_toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LibraryMonographToolbarBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this labeled block with id still holding the id just tried,
    // so the code after it can name the missing view; for example, if drugIdButton is absent, id
    // is R.id.drugIdButton at the break and no later lookup runs.
    missingId: {
      id = R.id.addRemoveFavButton;
      ImageButton addRemoveFavButton = ViewBindings.findChildViewById(rootView, id);
      if (addRemoveFavButton == null) {
        break missingId;
      }

      id = R.id.adultLeafletButton;
      ImageButton adultLeafletButton = ViewBindings.findChildViewById(rootView, id);
      if (adultLeafletButton == null) {
        break missingId;
      }

      // This cast throws ClassCastException when the root is not a HorizontalScrollView, before
      // the remaining children are checked.
      HorizontalScrollView bottomToolbarLayout = (HorizontalScrollView) rootView;

      id = R.id.drugIdButton;
      ImageButton drugIdButton = ViewBindings.findChildViewById(rootView, id);
      if (drugIdButton == null) {
        break missingId;
      }

      id = R.id.interactButton;
      ImageButton interactButton = ViewBindings.findChildViewById(rootView, id);
      if (interactButton == null) {
        break missingId;
      }

      id = R.id.ivcButton;
      ImageButton ivcButton = ViewBindings.findChildViewById(rootView, id);
      if (ivcButton == null) {
        break missingId;
      }

      id = R.id.library_toolbar_layout;
      LinearLayout libraryToolbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (libraryToolbarLayout == null) {
        break missingId;
      }

      id = R.id.pedLeafletButton;
      ImageButton pedLeafletButton = ViewBindings.findChildViewById(rootView, id);
      if (pedLeafletButton == null) {
        break missingId;
      }

      return new LibraryMonographToolbarBinding((HorizontalScrollView) rootView, addRemoveFavButton,
          adultLeafletButton, bottomToolbarLayout, drugIdButton, interactButton, ivcButton,
          libraryToolbarLayout, pedLeafletButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
