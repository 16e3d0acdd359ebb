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

/**
 * A view binding class for the XML layout file R.layout.alert_custom_title.
 *
 * @see ConstraintLayout
 * @see TextView
 */
public final class AlertCustomTitleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView autoUpdateAlertSubTitle;

  @NonNull
  public final TextView autoUpdateAlertTitle;

  private AlertCustomTitleBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView autoUpdateAlertSubTitle, @NonNull TextView autoUpdateAlertTitle) {
    this.rootView = rootView;
    this.autoUpdateAlertSubTitle = autoUpdateAlertSubTitle;
    this.autoUpdateAlertTitle = autoUpdateAlertTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates the view for the XML layout file R.layout.alert_custom_title 
   * to instantiate the view objects defined in the XML layout file "alert_custom_title.xml".
   */
  @NonNull
  public static AlertCustomTitleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AlertCustomTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent shapes the layout params only. The root is added to it below when attachToParent
    // is set.
    View root = inflater.inflate(R.layout.alert_custom_title, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlertCustomTitleBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      // The subtitle is looked up before the title, so when both are missing the error names
      // auto_update_alert_sub_title.
      id = R.id.auto_update_alert_sub_title;
      TextView autoUpdateAlertSubTitle = ViewBindings.findChildViewById(rootView, id);
      if (autoUpdateAlertSubTitle == null) {
        break missingId;
      }

      id = R.id.auto_update_alert_title;
      TextView autoUpdateAlertTitle = ViewBindings.findChildViewById(rootView, id);
      if (autoUpdateAlertTitle == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this throws ClassCastException. The check runs
      // only after both text views were found.
      return new AlertCustomTitleBinding((ConstraintLayout) rootView, autoUpdateAlertSubTitle,
          autoUpdateAlertTitle);
    }
    // The message is "Missing required view with ID: " followed by the full resource name of the
    // failed lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
