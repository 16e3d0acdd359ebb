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

/**
 * A view binding class for the XML layout file R.layout.adapter_provider_layout.
 *
 * @see LinearLayout
 * @see TextView
 */
public final class AdapterProviderLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView providerDisplayName;

  private AdapterProviderLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull TextView providerDisplayName) {
    this.rootView = rootView;
    this.providerDisplayName = providerDisplayName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates the view for the XML layout file R.layout.adapter_provider_layout
   * to instantiate the view objects defined in the XML layout file "adapter_provider_layout.xml".
   */
  @NonNull
  public static AdapterProviderLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdapterProviderLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets the parent for layout params only. The view is added below, and only on
    // request.
    View root = inflater.inflate(R.layout.adapter_provider_layout, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdapterProviderLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      id = R.id.provider_display_name;
      TextView providerDisplayName = ViewBindings.findChildViewById(rootView, id);
      if (providerDisplayName == null) {
        break missingId;
      }

      // The root must be a LinearLayout. The cast happens only after the lookup succeeds, so a
      // missing provider_display_name is reported before a wrong root type.
      return new AdapterProviderLayoutBinding((LinearLayout) rootView, providerDisplayName);
    }
    // getResourceName returns the full package:type/entry name for the id, which goes into the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
