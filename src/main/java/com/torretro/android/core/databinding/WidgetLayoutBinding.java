/*
 * Binds the widget_layout layout, a LinearLayout root with one required TextView exposed as
 * widgetSearchBox. The inflate overloads inflate the layout and pass its root to bind.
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

public final class WidgetLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView widgetSearchBox;

  private WidgetLayoutBinding(@NonNull LinearLayout rootView, @NonNull TextView widgetSearchBox) {
    this.rootView = rootView;
    this.widgetSearchBox = widgetSearchBox;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.widget_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetLayoutBinding bind(@NonNull View rootView) {
    // With a single required child there is no labeled block. The lookup result is checked
    // directly, and a missing view throws at once with its resource name.
    int id = R.id.widgetSearchBox;
    TextView widgetSearchBox = ViewBindings.findChildViewById(rootView, id);
    if (widgetSearchBox == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // The root is cast only after the child is found, so a missing child is reported before any
    // ClassCastException on a non-LinearLayout root.
    return new WidgetLayoutBinding((LinearLayout) rootView, widgetSearchBox);
  }
}
