/*
 * Binds the layout_find_in_bar layout, a LinearLayoutCompat root holding an EditText, four
 * ImageViews and a counter TextView, and exposes each as a public field. The inflate overloads
 * never let the inflater attach the root, add it to a parent only on request, and then call bind;
 * bind also works directly on a root inflated elsewhere. bind resolves the six children in a fixed
 * order and throws on the first one absent, naming its id.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torretro.android.core.R;

public final class LayoutFindInBarBinding implements ViewBinding {
  /**
   * Typed as LinearLayoutCompat, which is not a subclass of LinearLayout, so a root inflated as a
   * plain LinearLayout fails the cast in bind.
   */
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final EditText editTextSearch;

  @NonNull
  public final ImageView imageViewArrowDown;

  @NonNull
  public final ImageView imageViewArrowUp;

  @NonNull
  public final ImageView imageViewBackSearch;

  @NonNull
  public final ImageView imageViewClear;

  @NonNull
  public final TextView textViewCounter;

  private LayoutFindInBarBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull EditText editTextSearch, @NonNull ImageView imageViewArrowDown,
      @NonNull ImageView imageViewArrowUp, @NonNull ImageView imageViewBackSearch,
      @NonNull ImageView imageViewClear, @NonNull TextView textViewCounter) {
    this.rootView = rootView;
    this.editTextSearch = editTextSearch;
    this.imageViewArrowDown = imageViewArrowDown;
    this.imageViewArrowUp = imageViewArrowUp;
    this.imageViewBackSearch = imageViewBackSearch;
    this.imageViewClear = imageViewClear;
    this.textViewCounter = textViewCounter;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutFindInBarBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflating with a null parent and no attaching; the root gets no layout params
    // from a parent here.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutFindInBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only so the inflater can build layout params; returning the root and
    // attaching it separately needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_find_in_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutFindInBarBinding bind(@NonNull View rootView) {
    // id always holds the view being looked up, so a missing one can be named in the error.
    int id;
    missingId: {
      // editTextSearch is checked first, so when it is absent the error names it even if every
      // image view is also absent.
      id = R.id.editTextSearch;
      EditText editTextSearch = ViewBindings.findChildViewById(rootView, id);
      if (editTextSearch == null) {
        break missingId;
      }

      id = R.id.imageViewArrowDown;
      ImageView imageViewArrowDown = ViewBindings.findChildViewById(rootView, id);
      if (imageViewArrowDown == null) {
        break missingId;
      }

      id = R.id.imageViewArrowUp;
      ImageView imageViewArrowUp = ViewBindings.findChildViewById(rootView, id);
      if (imageViewArrowUp == null) {
        break missingId;
      }

      id = R.id.imageViewBackSearch;
      ImageView imageViewBackSearch = ViewBindings.findChildViewById(rootView, id);
      if (imageViewBackSearch == null) {
        break missingId;
      }

      id = R.id.imageViewClear;
      ImageView imageViewClear = ViewBindings.findChildViewById(rootView, id);
      if (imageViewClear == null) {
        break missingId;
      }

      id = R.id.textViewCounter;
      TextView textViewCounter = ViewBindings.findChildViewById(rootView, id);
      if (textViewCounter == null) {
        break missingId;
      }

      // Constructed only after all six lookups returned non-null, which is what makes the non-null
      // annotations on the fields hold.
      return new LayoutFindInBarBinding((LinearLayoutCompat) rootView, editTextSearch,
          imageViewArrowDown, imageViewArrowUp, imageViewBackSearch, imageViewClear,
          textViewCounter);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
