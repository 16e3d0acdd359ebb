/*
 * Binds the mini widget layout, whose root LinearLayout is itself the search box, so one view
 * object is exposed through both getRoot and widgetSearchBox. Callers either go through the
 * inflate overloads, which end in bind, or pass an already inflated root to bind.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.torretro.android.core.R;

public final class WidgetLayoutMiniBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout widgetSearchBox;

  private WidgetLayoutMiniBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout widgetSearchBox) {
    this.rootView = rootView;
    this.widgetSearchBox = widgetSearchBox;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetLayoutMiniBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetLayoutMiniBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false lets parent supply layout params while the layout root, not the
    // parent, is returned; attachToParent true with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.widget_layout_mini, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetLayoutMiniBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No child lookup happens: the root itself is cast, so a root of another type fails here with
    // ClassCastException.
    LinearLayout widgetSearchBox = (LinearLayout) rootView;

    return new WidgetLayoutMiniBinding((LinearLayout) rootView, widgetSearchBox);
  }
}
