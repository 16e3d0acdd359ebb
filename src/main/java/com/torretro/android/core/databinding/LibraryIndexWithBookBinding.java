/*
 * Binds the library_index_with_book layout, a FrameLayout root holding a LinearLayout, a
 * RelativeLayout, a TextView, a ListView and a Button, and exposes them as public fields. Every
 * instance comes from bind, which the inflate overloads call after inflating and optionally
 * attaching the root. bind resolves the five children by id in a fixed order and throws on the
 * first absent one.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torretro.android.core.R;

public final class LibraryIndexWithBookBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * The container views are required just like the leaf views: bind fails if either layout id is
   * absent from the inflated tree.
   */
  @NonNull
  public final LinearLayout LinearLayout01;

  @NonNull
  public final RelativeLayout RelativeLayout1;

  @NonNull
  public final TextView newEmpty;

  @NonNull
  public final ListView newList;

  @NonNull
  public final Button noResultFoundButton;

  private LibraryIndexWithBookBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout LinearLayout01, @NonNull RelativeLayout RelativeLayout1,
      @NonNull TextView newEmpty, @NonNull ListView newList,
      @NonNull Button noResultFoundButton) {
    this.rootView = rootView;
    this.LinearLayout01 = LinearLayout01;
    this.RelativeLayout1 = RelativeLayout1;
    this.newEmpty = newEmpty;
    this.newList = newList;
    this.noResultFoundButton = noResultFoundButton;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LibraryIndexWithBookBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with a null parent and no attaching, so the root carries no
    // parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LibraryIndexWithBookBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the root, not the parent, comes back; adding it afterwards requires
    // a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.library_index_with_book, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LibraryIndexWithBookBinding bind(@NonNull View rootView) {
    // id always holds the view being looked up, so a missing one can be named in the error.
    int id;
    missingId: {
      id = R.id.LinearLayout01;
      LinearLayout LinearLayout01 = ViewBindings.findChildViewById(rootView, id);
      if (LinearLayout01 == null) {
        break missingId;
      }

      id = R.id.RelativeLayout1;
      RelativeLayout RelativeLayout1 = ViewBindings.findChildViewById(rootView, id);
      if (RelativeLayout1 == null) {
        break missingId;
      }

      // The resource ids new_empty and new_list differ in form from the fields newEmpty and
      // newList; an error reports the resource form, for example new_list.
      id = R.id.new_empty;
      TextView newEmpty = ViewBindings.findChildViewById(rootView, id);
      if (newEmpty == null) {
        break missingId;
      }

      id = R.id.new_list;
      ListView newList = ViewBindings.findChildViewById(rootView, id);
      if (newList == null) {
        break missingId;
      }

      id = R.id.noResultFoundButton;
      Button noResultFoundButton = ViewBindings.findChildViewById(rootView, id);
      if (noResultFoundButton == null) {
        break missingId;
      }

      // Reached only when all five lookups succeeded; the FrameLayout cast is the last check that
      // can fail.
      return new LibraryIndexWithBookBinding((FrameLayout) rootView, LinearLayout01,
          RelativeLayout1, newEmpty, newList, noResultFoundButton);
    }
    // id still holds the lookup that returned null, because each break leaves the block right
    // after that lookup's assignment.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
