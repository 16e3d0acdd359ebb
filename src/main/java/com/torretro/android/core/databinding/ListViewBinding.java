/*
 * Wraps the list_view layout, whose root is itself the ListView exposed as newList, so rootView
 * and newList are the same object; bind only checks and casts the root.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.torretro.android.core.R;

public final class ListViewBinding implements ViewBinding {
  @NonNull
  private final ListView rootView;

  @NonNull
  public final ListView newList;

  private ListViewBinding(@NonNull ListView rootView, @NonNull ListView newList) {
    this.rootView = rootView;
    this.newList = newList;
  }

  @Override
  @NonNull
  public ListView getRoot() {
    return rootView;
  }

  @NonNull
  public static ListViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.list_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListViewBinding bind(@NonNull View rootView) {
    // No child lookup dereferences rootView here, so this explicit check is what stops a null
    // root, which the casts below would otherwise accept.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a ListView makes this cast throw ClassCastException.
    ListView newList = (ListView) rootView;
    return new ListViewBinding((ListView) rootView, newList);
  }
}
