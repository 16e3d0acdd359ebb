/*
 * Gives typed access to a RelativeLayout that holds a ListView, a bottom LinearLayout and two
 * controls. inflate delegates to bind, which finds the four children in a fixed order and throws a
 * NullPointerException naming the first one absent. The fields are set once, in the private
 * constructor, and are never reassigned.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torretro.android.core.R;

public final class InteractAlertsListViewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Despite its name, this field is held as a TextView, so only TextView methods are available
   * without a cast.
   */
  @NonNull
  public final TextView btnAddComparison;

  @NonNull
  public final ImageButton btnInfo;

  @NonNull
  public final LinearLayout interactAlertsListViewBottom;

  @NonNull
  public final ListView newList;

  private InteractAlertsListViewBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView btnAddComparison, @NonNull ImageButton btnInfo,
      @NonNull LinearLayout interactAlertsListViewBottom, @NonNull ListView newList) {
    this.rootView = rootView;
    this.btnAddComparison = btnAddComparison;
    this.btnInfo = btnInfo;
    this.interactAlertsListViewBottom = interactAlertsListViewBottom;
    this.newList = newList;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InteractAlertsListViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InteractAlertsListViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so the parent only supplies layout params; the manual addView below needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.interact_alerts_list_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InteractAlertsListViewBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id first so that a break leaves id naming the child that was not found; for
    // example, if new_list is absent, the first three lookups succeed and id is R.id.new_list.
    missingId: {
      id = R.id.btnAddComparison;
      TextView btnAddComparison = ViewBindings.findChildViewById(rootView, id);
      if (btnAddComparison == null) {
        break missingId;
      }

      id = R.id.btnInfo;
      ImageButton btnInfo = ViewBindings.findChildViewById(rootView, id);
      if (btnInfo == null) {
        break missingId;
      }

      id = R.id.interact_alerts_list_view_bottom;
      LinearLayout interactAlertsListViewBottom = ViewBindings.findChildViewById(rootView, id);
      if (interactAlertsListViewBottom == null) {
        break missingId;
      }

      id = R.id.new_list;
      ListView newList = ViewBindings.findChildViewById(rootView, id);
      if (newList == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the bound root is not a RelativeLayout, before any
      // binding is built.
      return new InteractAlertsListViewBinding((RelativeLayout) rootView, btnAddComparison, btnInfo,
          interactAlertsListViewBottom, newList);
    }
    // Reached only by a break from the block above; the resolved resource name makes the failing
    // id readable in the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
