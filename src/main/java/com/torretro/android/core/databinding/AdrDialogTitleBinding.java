/*
 * Binds the adr_dialog_title layout, a LinearLayout holding a close image and a title text, as two
 * final fields. bind finds both by ID and throws, naming the first one not found, so a binding is
 * returned only when both exist.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torretro.android.core.R;

public final class AdrDialogTitleBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView adrClose;

  @NonNull
  public final TextView adrTitle;

  private AdrDialogTitleBinding(@NonNull LinearLayout rootView, @NonNull ImageView adrClose,
      @NonNull TextView adrTitle) {
    this.rootView = rootView;
    this.adrClose = adrClose;
    this.adrTitle = adrTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdrDialogTitleBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns the root unattached, with no parent to supply its layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdrDialogTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.adr_dialog_title, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdrDialogTitleBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      // adr_close is checked before adr_title, so when both are absent only adr_close is named.
      id = R.id.adr_close;
      ImageView adrClose = ViewBindings.findChildViewById(rootView, id);
      if (adrClose == null) {
        break missingId;
      }

      id = R.id.adr_title;
      TextView adrTitle = ViewBindings.findChildViewById(rootView, id);
      if (adrTitle == null) {
        break missingId;
      }

      // The cast happens after both lookups, and a root that is not a LinearLayout throws
      // ClassCastException.
      return new AdrDialogTitleBinding((LinearLayout) rootView, adrClose, adrTitle);
    }
    // getResourceName resolves the int ID to its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
