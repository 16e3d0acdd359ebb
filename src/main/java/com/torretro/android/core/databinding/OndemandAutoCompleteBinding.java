/*
 * Binds the ondemand_auto_complete layout, a LinearLayout with a start icon and two text views, to
 * typed fields. inflate builds the tree from R.layout.ondemand_auto_complete and passes the root
 * to bind. bind looks up databaseName, iconStart and textItem in that order and throws a
 * NullPointerException naming the first one not found.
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

public final class OndemandAutoCompleteBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView databaseName;

  @NonNull
  public final ImageView iconStart;

  @NonNull
  public final TextView textItem;

  private OndemandAutoCompleteBinding(@NonNull LinearLayout rootView,
      @NonNull TextView databaseName, @NonNull ImageView iconStart, @NonNull TextView textItem) {
    this.rootView = rootView;
    this.databaseName = databaseName;
    this.iconStart = iconStart;
    this.textItem = textItem;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OndemandAutoCompleteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OndemandAutoCompleteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the layout root, not the parent, comes back for bind; passing
    // true for attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.ondemand_auto_complete, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OndemandAutoCompleteBinding bind(@NonNull View rootView) {
    // id is updated before each lookup, so after a break it identifies the missing view for the
    // message below.
    int id;
    missingId: {
      id = R.id.databaseName;
      TextView databaseName = ViewBindings.findChildViewById(rootView, id);
      if (databaseName == null) {
        break missingId;
      }

      id = R.id.iconStart;
      ImageView iconStart = ViewBindings.findChildViewById(rootView, id);
      if (iconStart == null) {
        break missingId;
      }

      id = R.id.textItem;
      TextView textItem = ViewBindings.findChildViewById(rootView, id);
      if (textItem == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only here, after all three lookups pass; a different root
      // type raises ClassCastException at this point.
      return new OndemandAutoCompleteBinding((LinearLayout) rootView, databaseName, iconStart,
          textItem);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
