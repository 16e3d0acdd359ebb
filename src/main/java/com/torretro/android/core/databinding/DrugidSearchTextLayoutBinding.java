/*
 * Binds R.layout.drugid_search_text_layout: a LinearLayout root holding an EditTextKeyboardEvent
 * and an ImageButton. DrugidBinding calls bind on each of its two included search rows, so this
 * class serves both as a standalone binding through inflate and as a nested one. bind finds
 * editText and then removeSearchButton, and it throws NullPointerException naming the first one
 * absent.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torretro.android.core.EditTextKeyboardEvent;
import com.torretro.android.core.R;

public final class DrugidSearchTextLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The layout must declare com.torretro.android.core.EditTextKeyboardEvent under editText. Any other
   * widget class fails with ClassCastException in bind.
   */
  @NonNull
  public final EditTextKeyboardEvent editText;

  /**
   * Looked up under R.id.removeSearchButton; it must be an ImageButton or one of its subclasses,
   * or bind fails with ClassCastException.
   */
  @NonNull
  public final ImageButton removeSearchButton;

  private DrugidSearchTextLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull EditTextKeyboardEvent editText, @NonNull ImageButton removeSearchButton) {
    this.rootView = rootView;
    this.editText = editText;
    this.removeSearchButton = removeSearchButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DrugidSearchTextLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DrugidSearchTextLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true, the root is added to parent after inflation, so parent must
    // then be non-null.
    View root = inflater.inflate(R.layout.drugid_search_text_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DrugidSearchTextLayoutBinding bind(@NonNull View rootView) {
    // Looks up each required child view in turn; the first missing one breaks out
    // so its ID can be reported.
    int id;
    missingId: {
      id = R.id.editText;
      EditTextKeyboardEvent editText = ViewBindings.findChildViewById(rootView, id);
      if (editText == null) {
        break missingId;
      }

      id = R.id.removeSearchButton;
      ImageButton removeSearchButton = ViewBindings.findChildViewById(rootView, id);
      if (removeSearchButton == null) {
        break missingId;
      }

      return new DrugidSearchTextLayoutBinding((LinearLayout) rootView, editText,
          removeSearchButton);
    }
    // When this bind runs for a row included in DrugidBinding, the exception propagates out of
    // DrugidBinding.bind. The reported ID is then the one missing inside the row, not the row's
    // include ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
