/*
 * Gives typed access to the views of the siyow_search_view layout, which is a RelativeLayout root
 * holding a text field and two image views. inflate builds the layout and passes the root to bind.
 * bind can also be called directly on a view that is already inflated. bind looks up each child by
 * id and either returns a binding with every field filled or throws, so a caller never gets a
 * partly populated object.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torretro.android.core.R;

public final class SiyowSearchViewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView clearText;

  @NonNull
  public final EditText suggestionsEdittext;

  @NonNull
  public final ImageView suggestionsSearchIcon;

  /**
   * The constructor is private, so every instance comes from bind and holds a non-null view for
   * each of the three fields.
   */
  private SiyowSearchViewBinding(@NonNull RelativeLayout rootView, @NonNull ImageView clearText,
      @NonNull EditText suggestionsEdittext, @NonNull ImageView suggestionsSearchIcon) {
    this.rootView = rootView;
    this.clearText = clearText;
    this.suggestionsEdittext = suggestionsEdittext;
    this.suggestionsSearchIcon = suggestionsSearchIcon;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SiyowSearchViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SiyowSearchViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching lets parent supply the root's layout params;
    // attaching, if requested, happens next, and with attachToParent true and a null parent the
    // addView call throws NullPointerException.
    View root = inflater.inflate(R.layout.siyow_search_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SiyowSearchViewBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before searching, so a break leaves the block with id naming the
    // first missing view; if clear_text is found but suggestions_edittext is not, the message
    // carries the resource name of suggestions_edittext.
    missingId: {
      id = R.id.clear_text;
      ImageView clearText = ViewBindings.findChildViewById(rootView, id);
      if (clearText == null) {
        break missingId;
      }

      id = R.id.suggestions_edittext;
      EditText suggestionsEdittext = ViewBindings.findChildViewById(rootView, id);
      if (suggestionsEdittext == null) {
        break missingId;
      }

      id = R.id.suggestions_search_icon;
      ImageView suggestionsSearchIcon = ViewBindings.findChildViewById(rootView, id);
      if (suggestionsSearchIcon == null) {
        break missingId;
      }

      // The cast runs only after all three lookups succeed, so a root that is not a RelativeLayout
      // throws ClassCastException here rather than earlier.
      return new SiyowSearchViewBinding((RelativeLayout) rootView, clearText, suggestionsEdittext,
          suggestionsSearchIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
