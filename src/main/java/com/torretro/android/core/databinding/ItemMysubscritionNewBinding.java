/*
 * Gives typed access to the single CheckBox in the item_mysubscrition_new layout, whose root is a
 * ConstraintLayout. inflate builds the views and bind checks that the CheckBox exists before
 * creating the binding.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torretro.android.core.R;

public final class ItemMysubscritionNewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CheckBox mySybscriptionItemCheckboxNew;

  private ItemMysubscritionNewBinding(@NonNull ConstraintLayout rootView,
      @NonNull CheckBox mySybscriptionItemCheckboxNew) {
    this.rootView = rootView;
    this.mySybscriptionItemCheckboxNew = mySybscriptionItemCheckboxNew;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMysubscritionNewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMysubscritionNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, when given, only supplies layout params here; attaching is done below and needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.item_mysubscrition_new, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMysubscritionNewBinding bind(@NonNull View rootView) {
    // On the first missing child view, break out and report its id.
    int id;
    missingId: {
      // With one lookup, a break always means this CheckBox id was not found.
      id = R.id.my_sybscription_item_checkbox_new;
      CheckBox mySybscriptionItemCheckboxNew = ViewBindings.findChildViewById(rootView, id);
      if (mySybscriptionItemCheckboxNew == null) {
        break missingId;
      }

      // The root is cast only after the lookup succeeds, so a non-ConstraintLayout root fails with
      // ClassCastException at this point.
      return new ItemMysubscritionNewBinding((ConstraintLayout) rootView,
          mySybscriptionItemCheckboxNew);
    }
    // The id's resource name is put in the exception text so the missing view can be identified
    // from the stack trace.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
