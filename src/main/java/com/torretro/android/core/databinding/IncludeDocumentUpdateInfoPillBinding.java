/*
 * Gives typed access to a small info pill layout: a CardView root holding a ProgressBar and a
 * status TextView. inflate delegates to bind, which finds both children in order and throws a
 * NullPointerException naming the first one absent.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torretro.android.core.R;

public final class IncludeDocumentUpdateInfoPillBinding implements ViewBinding {
  /**
   * The root is typed as CardView, so getRoot returns a CardView and bind casts the passed view to
   * it.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ProgressBar updateProgress;

  @NonNull
  public final TextView updatesStatusText;

  private IncludeDocumentUpdateInfoPillBinding(@NonNull CardView rootView,
      @NonNull ProgressBar updateProgress, @NonNull TextView updatesStatusText) {
    this.rootView = rootView;
    this.updateProgress = updateProgress;
    this.updatesStatusText = updatesStatusText;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeDocumentUpdateInfoPillBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludeDocumentUpdateInfoPillBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is never attached by inflate itself; with attachToParent true it is added through
    // addView, so parent must then be non-null.
    View root = inflater.inflate(R.layout.include_document_update_info_pill, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludeDocumentUpdateInfoPillBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each lookup so that after a break it names the missing child; for
    // example, if only updatesStatusText is absent, id is R.id.updatesStatusText when the
    // exception is built.
    missingId: {
      id = R.id.updateProgress;
      ProgressBar updateProgress = ViewBindings.findChildViewById(rootView, id);
      if (updateProgress == null) {
        break missingId;
      }

      id = R.id.updatesStatusText;
      TextView updatesStatusText = ViewBindings.findChildViewById(rootView, id);
      if (updatesStatusText == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the bound view is not a CardView.
      return new IncludeDocumentUpdateInfoPillBinding((CardView) rootView, updateProgress,
          updatesStatusText);
    }
    // getResourceName converts the int id into its "package:id/name" string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
