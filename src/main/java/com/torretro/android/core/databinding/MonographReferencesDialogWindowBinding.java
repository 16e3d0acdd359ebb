/*
 * Binds a dialog layout whose LinearLayout root holds a single WebView for monograph references.
 * Both inflate overloads route into bind, which fails with a NullPointerException naming the
 * resource when the WebView is absent.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torretro.android.core.R;

public final class MonographReferencesDialogWindowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final WebView webViewMonographReferences;

  private MonographReferencesDialogWindowBinding(@NonNull LinearLayout rootView,
      @NonNull WebView webViewMonographReferences) {
    this.rootView = rootView;
    this.webViewMonographReferences = webViewMonographReferences;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MonographReferencesDialogWindowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MonographReferencesDialogWindowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A true attachToParent requires a non-null parent, since the view is added to it here rather
    // than by the inflater.
    View root = inflater.inflate(R.layout.monograph_references_dialog_window, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MonographReferencesDialogWindowBinding bind(@NonNull View rootView) {
    int id;
    // Only one ID is looked up, so on failure id always holds R.id.webViewMonographReferences.
    missingId: {
      id = R.id.webViewMonographReferences;
      WebView webViewMonographReferences = ViewBindings.findChildViewById(rootView, id);
      if (webViewMonographReferences == null) {
        break missingId;
      }

      // The root is cast to LinearLayout; any other root type makes this throw ClassCastException
      // instead of the missing-view error.
      return new MonographReferencesDialogWindowBinding((LinearLayout) rootView,
          webViewMonographReferences);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
