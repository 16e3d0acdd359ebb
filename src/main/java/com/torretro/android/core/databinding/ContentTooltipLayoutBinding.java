/*
 * Binds the one-view content_tooltip_layout: a LinearLayout root with a required tooltip_text
 * TextView. The inflate overloads produce the tree and bind resolves the child, throwing with its
 * resource name if the child is absent.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torretro.android.core.R;

public final class ContentTooltipLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tooltipText;

  private ContentTooltipLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull TextView tooltipText) {
    this.rootView = rootView;
    this.tooltipText = tooltipText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentTooltipLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Produces a detached tooltip view. The caller decides where to show getRoot().
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentTooltipLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false flag makes inflate return this layout's root, not parent. That keeps the
    // LinearLayout cast in bind valid whether or not the view is attached afterwards.
    View root = inflater.inflate(R.layout.content_tooltip_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentTooltipLayoutBinding bind(@NonNull View rootView) {
    // Looks up the required child; a missing ID is reported below.
    int id;
    missingId: {
      // Only one ID is required, so this is the only value id can hold when the handler below
      // runs.
      id = R.id.tooltip_text;
      TextView tooltipText = ViewBindings.findChildViewById(rootView, id);
      if (tooltipText == null) {
        break missingId;
      }

      // The root cast is done last and assumes the layout's top element is a LinearLayout.
      return new ContentTooltipLayoutBinding((LinearLayout) rootView, tooltipText);
    }
    // This is reached only through break, so the message always names tooltip_text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
