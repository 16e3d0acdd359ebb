/*
 * Binds R.layout.entitlement_dialog_layout, whose root must be a ScrollView, and exposes five
 * required children: two Buttons, a TextView, a ProgressBar and a Spinner. Both inflate overloads
 * lead into bind. bind resolves the IDs in a fixed order and builds the object only after all five
 * are found. Some IDs use underscores, for example R.id.cancel_entitlements, while the fields use
 * camel case, so the field name and its resource ID do not always match letter for letter.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torretro.android.core.R;

public final class EntitlementDialogLayoutBinding implements ViewBinding {
  /**
   * The ScrollView passed to bind; getRoot returns it as the top view of the whole layout.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Looked up under R.id.cancel_entitlements; saveEntitlements likewise comes from
   * R.id.save_entitlements, and messageText from R.id.message_text.
   */
  @NonNull
  public final Button cancelEntitlements;

  @NonNull
  public final TextView messageText;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final Button saveEntitlements;

  @NonNull
  public final Spinner spinnerEntitlements;

  private EntitlementDialogLayoutBinding(@NonNull ScrollView rootView,
      @NonNull Button cancelEntitlements, @NonNull TextView messageText,
      @NonNull ProgressBar progressBar, @NonNull Button saveEntitlements,
      @NonNull Spinner spinnerEntitlements) {
    this.rootView = rootView;
    this.cancelEntitlements = cancelEntitlements;
    this.messageText = messageText;
    this.progressBar = progressBar;
    this.saveEntitlements = saveEntitlements;
    this.spinnerEntitlements = spinnerEntitlements;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static EntitlementDialogLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached result: no parent, so the root has no container layout params until the caller adds
    // it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EntitlementDialogLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is deferred to the addView below so that bind sees the ScrollView root, not the
    // parent; parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.entitlement_dialog_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EntitlementDialogLayoutBinding bind(@NonNull View rootView) {
    // Looks up each required child view in turn; the first missing one breaks out
    // so its ID can be reported.
    int id;
    missingId: {
      // Order of checks: cancel_entitlements, message_text, progressBar, save_entitlements,
      // spinnerEntitlements; a miss stops the scan at that point.
      id = R.id.cancel_entitlements;
      Button cancelEntitlements = ViewBindings.findChildViewById(rootView, id);
      if (cancelEntitlements == null) {
        break missingId;
      }

      id = R.id.message_text;
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.save_entitlements;
      Button saveEntitlements = ViewBindings.findChildViewById(rootView, id);
      if (saveEntitlements == null) {
        break missingId;
      }

      id = R.id.spinnerEntitlements;
      Spinner spinnerEntitlements = ViewBindings.findChildViewById(rootView, id);
      if (spinnerEntitlements == null) {
        break missingId;
      }

      // ClassCastException if the layout's top view is not a ScrollView, raised only after all
      // five lookups succeed.
      return new EntitlementDialogLayoutBinding((ScrollView) rootView, cancelEntitlements,
          messageText, progressBar, saveEntitlements, spinnerEntitlements);
    }
    // Example: if the first three views exist but save_entitlements is absent, id is
    // R.id.save_entitlements, and its resource name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
