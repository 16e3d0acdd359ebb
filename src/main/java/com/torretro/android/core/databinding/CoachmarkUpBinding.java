/*
 * Wraps the inflated coachmark_up layout, exposing its root LinearLayout as both the root and
 * coachmarkBubble, together with arrow and text TextViews. Either inflate overload passes the
 * fresh root to bind. bind finds the two TextViews by id and casts the root for the bubble. A
 * returned binding therefore always has both TextViews present and a bubble identical to
 * getRoot().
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

public final class CoachmarkUpBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView coachmarkArrow;

  /**
   * Holds the root itself, so code that changes the bubble is changing the same view getRoot()
   * returns.
   */
  @NonNull
  public final LinearLayout coachmarkBubble;

  @NonNull
  public final TextView coachmarkText;

  private CoachmarkUpBinding(@NonNull LinearLayout rootView, @NonNull TextView coachmarkArrow,
      @NonNull LinearLayout coachmarkBubble, @NonNull TextView coachmarkText) {
    this.rootView = rootView;
    this.coachmarkArrow = coachmarkArrow;
    this.coachmarkBubble = coachmarkBubble;
    this.coachmarkText = coachmarkText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CoachmarkUpBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CoachmarkUpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated unattached so that bind receives this layout's root. A true
    // attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.coachmark_up, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CoachmarkUpBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.coachmark_arrow;
      TextView coachmarkArrow = ViewBindings.findChildViewById(rootView, id);
      if (coachmarkArrow == null) {
        break missingId;
      }

      // The bubble comes from casting the root, not from a lookup. This cast fails with
      // ClassCastException before the text lookup if the root is not a LinearLayout.
      LinearLayout coachmarkBubble = (LinearLayout) rootView;

      id = R.id.coachmark_text;
      TextView coachmarkText = ViewBindings.findChildViewById(rootView, id);
      if (coachmarkText == null) {
        break missingId;
      }

      // The same root object fills both the rootView and the coachmarkBubble parameters.
      return new CoachmarkUpBinding((LinearLayout) rootView, coachmarkArrow, coachmarkBubble,
          coachmarkText);
    }
    // For example, a layout with an arrow but no coachmark_text reaches here with id set to
    // R.id.coachmark_text, and the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
