/*
 * Wraps the inflated coachmark_use_download_icon layout so callers reach its arrow, bubble and
 * text views through typed fields instead of repeated ID lookups. Both inflate overloads end in
 * bind, which finds the two TextView children by ID and uses the root itself as the bubble. The
 * object is built only once every required child is found; otherwise bind throws and names the
 * missing ID.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torretro.android.core.R;

public final class CoachmarkUseDownloadIconBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView coachmarkArrow;

  @NonNull
  public final ConstraintLayout coachmarkBubble;

  @NonNull
  public final TextView coachmarkText;

  private CoachmarkUseDownloadIconBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView coachmarkArrow, @NonNull ConstraintLayout coachmarkBubble,
      @NonNull TextView coachmarkText) {
    this.rootView = rootView;
    this.coachmarkArrow = coachmarkArrow;
    this.coachmarkBubble = coachmarkBubble;
    this.coachmarkText = coachmarkText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CoachmarkUseDownloadIconBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root is inflated on its own and stays detached from any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CoachmarkUseDownloadIconBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument stays false even when attaching, because inflate with true would return
    // parent, not the layout's root. Adding the view by hand afterwards lets bind always receive
    // the root of this layout.
    View root = inflater.inflate(R.layout.coachmark_use_download_icon, parent, false);
    if (attachToParent) {
      // If attachToParent is true, parent must be non-null, or this line throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CoachmarkUseDownloadIconBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing ID is reported below.
    int id;
    missingId: {
      id = R.id.coachmark_arrow;
      TextView coachmarkArrow = ViewBindings.findChildViewById(rootView, id);
      if (coachmarkArrow == null) {
        break missingId;
      }

      // The bubble needs no lookup because it is the root, so coachmarkBubble and getRoot() return
      // the same object. A root of any other type fails here with ClassCastException.
      ConstraintLayout coachmarkBubble = (ConstraintLayout) rootView;

      id = R.id.coachmark_text;
      TextView coachmarkText = ViewBindings.findChildViewById(rootView, id);
      if (coachmarkText == null) {
        break missingId;
      }

      return new CoachmarkUseDownloadIconBinding((ConstraintLayout) rootView, coachmarkArrow,
          coachmarkBubble, coachmarkText);
    }
    // id still holds the last ID tried, so a missing coachmark_text produces a message that ends
    // with that view's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
