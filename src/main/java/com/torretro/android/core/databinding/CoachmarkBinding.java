/*
 * Wraps the inflated coachmark layout, exposing its root LinearLayout, an arrow TextView and a
 * text TextView, plus coachmarkBubble. bind looks up the arrow and the text by id. The bubble is
 * not looked up: it is the root itself, so coachmarkBubble and getRoot() return the same object.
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

public final class CoachmarkBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView coachmarkArrow;

  /**
   * Always the same instance as rootView, because bind casts the root instead of searching for a
   * bubble id.
   */
  @NonNull
  public final LinearLayout coachmarkBubble;

  @NonNull
  public final TextView coachmarkText;

  private CoachmarkBinding(@NonNull LinearLayout rootView, @NonNull TextView coachmarkArrow,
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
  public static CoachmarkBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CoachmarkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true, parent must be non-null, since addView is called on it
    // directly.
    View root = inflater.inflate(R.layout.coachmark, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CoachmarkBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.coachmark_arrow;
      TextView coachmarkArrow = ViewBindings.findChildViewById(rootView, id);
      if (coachmarkArrow == null) {
        break missingId;
      }

      // This cast runs between the two lookups, so a root that is not a LinearLayout throws
      // ClassCastException before coachmark_text is checked. There is no missing-view case for the
      // bubble.
      LinearLayout coachmarkBubble = (LinearLayout) rootView;

      id = R.id.coachmark_text;
      TextView coachmarkText = ViewBindings.findChildViewById(rootView, id);
      if (coachmarkText == null) {
        break missingId;
      }

      // The root is passed twice: once as rootView and once as coachmarkBubble.
      return new CoachmarkBinding((LinearLayout) rootView, coachmarkArrow, coachmarkBubble,
          coachmarkText);
    }
    // Only coachmark_arrow or coachmark_text can be reported here; for example, a missing arrow
    // names coachmark_arrow and the text is never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
