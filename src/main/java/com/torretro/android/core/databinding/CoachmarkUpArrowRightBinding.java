/*
 * Wraps the inflated coachmark_up_arrow_right layout, exposing its root LinearLayout, an arrow
 * TextView, a text TextView and coachmarkBubble. inflate hands the new root to bind. bind looks up
 * only the arrow and the text, and reuses the root itself as coachmarkBubble. The field set
 * matches the coachmark and coachmark_up bindings, so callers get the same shape from a different
 * layout.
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

public final class CoachmarkUpArrowRightBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView coachmarkArrow;

  /**
   * This field refers to the root view itself and not to a separate child, so it is the same
   * object getRoot() returns.
   */
  @NonNull
  public final LinearLayout coachmarkBubble;

  @NonNull
  public final TextView coachmarkText;

  private CoachmarkUpArrowRightBinding(@NonNull LinearLayout rootView,
      @NonNull TextView coachmarkArrow, @NonNull LinearLayout coachmarkBubble,
      @NonNull TextView coachmarkText) {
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
  public static CoachmarkUpArrowRightBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CoachmarkUpArrowRightBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params during inflation; attaching is done afterwards by
    // addView and requires a non-null parent.
    View root = inflater.inflate(R.layout.coachmark_up_arrow_right, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CoachmarkUpArrowRightBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.coachmark_arrow;
      TextView coachmarkArrow = ViewBindings.findChildViewById(rootView, id);
      if (coachmarkArrow == null) {
        break missingId;
      }

      // No lookup takes place for the bubble, so it can never trigger the missing-view error. A
      // non-LinearLayout root throws ClassCastException here, before coachmark_text is looked up.
      LinearLayout coachmarkBubble = (LinearLayout) rootView;

      id = R.id.coachmark_text;
      TextView coachmarkText = ViewBindings.findChildViewById(rootView, id);
      if (coachmarkText == null) {
        break missingId;
      }

      // Both the rootView and coachmarkBubble arguments are the same view.
      return new CoachmarkUpArrowRightBinding((LinearLayout) rootView, coachmarkArrow,
          coachmarkBubble, coachmarkText);
    }
    // id holds whichever of coachmark_arrow or coachmark_text failed first; if both are absent,
    // only coachmark_arrow is named.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
