/*
 * Wraps the fragment_monograph_outline layout, a LinearLayout root around a single RecyclerView.
 * inflate builds the tree and passes its root to bind, which returns the holder when the
 * RecyclerView is found and otherwise throws a NullPointerException naming its id.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torretro.android.core.R;

public final class FragmentMonographOutlineBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView outlineRecyclerView;

  private FragmentMonographOutlineBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView outlineRecyclerView) {
    this.rootView = rootView;
    this.outlineRecyclerView = outlineRecyclerView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMonographOutlineBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent: the root is created detached, without container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMonographOutlineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent only shapes layout params; attaching happens via addView, which needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.fragment_monograph_outline, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMonographOutlineBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so the failure message can name the missing view.
    int id;
    // With one lookup, a break here always reports outlineRecyclerView.
    missingId: {
      id = R.id.outlineRecyclerView;
      RecyclerView outlineRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (outlineRecyclerView == null) {
        break missingId;
      }

      // A non-LinearLayout root makes this cast throw ClassCastException.
      return new FragmentMonographOutlineBinding((LinearLayout) rootView, outlineRecyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
