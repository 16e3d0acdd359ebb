/*
 * Binds the no_result_found layout, a RelativeLayout holding a button and a message text view, to
 * typed fields. inflate builds the tree from R.layout.no_result_found and passes the root to bind.
 * bind checks the button first and the text view second, throwing a NullPointerException that
 * names the first missing id.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torretro.android.core.R;

public final class NoResultFoundBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The same object as rootView, since bind passes the root view for both.
   */
  @NonNull
  public final RelativeLayout RelativeLayout1;

  @NonNull
  public final Button noResultFoundButton;

  @NonNull
  public final TextView tvNoResultFound;

  private NoResultFoundBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout RelativeLayout1, @NonNull Button noResultFoundButton,
      @NonNull TextView tvNoResultFound) {
    this.rootView = rootView;
    this.RelativeLayout1 = RelativeLayout1;
    this.noResultFoundButton = noResultFoundButton;
    this.tvNoResultFound = tvNoResultFound;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NoResultFoundBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NoResultFoundBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.no_result_found, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NoResultFoundBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root carries this id itself, so it is cast instead of looked up; a root of another
      // type raises ClassCastException before any child lookup.
      RelativeLayout RelativeLayout1 = (RelativeLayout) rootView;

      id = R.id.noResultFoundButton;
      Button noResultFoundButton = ViewBindings.findChildViewById(rootView, id);
      if (noResultFoundButton == null) {
        break missingId;
      }

      id = R.id.tvNoResultFound;
      TextView tvNoResultFound = ViewBindings.findChildViewById(rootView, id);
      if (tvNoResultFound == null) {
        break missingId;
      }

      return new NoResultFoundBinding((RelativeLayout) rootView, RelativeLayout1,
          noResultFoundButton, tvNoResultFound);
    }
    // Example: with the button present but tvNoResultFound absent, id holds R.id.tvNoResultFound
    // at the break, and the message ends with a name of the form package:id/tvNoResultFound.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
