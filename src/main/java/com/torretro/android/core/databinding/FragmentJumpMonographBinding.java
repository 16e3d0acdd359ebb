/*
 * Wraps the fragment_jump_monograph layout, a LinearLayout root holding a RecyclerView and a
 * material TabLayout. inflate creates the tree and passes its root to bind, which requires both
 * children and otherwise throws; the resulting holder's fields are final, so it stays tied to that
 * one tree.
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

import com.google.android.material.tabs.TabLayout;
import com.torretro.android.core.R;

public final class FragmentJumpMonographBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TabLayout tabLayoutJumpMonograph;

  private FragmentJumpMonographBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView recyclerView, @NonNull TabLayout tabLayoutJumpMonograph) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.tabLayoutJumpMonograph = tabLayoutJumpMonograph;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentJumpMonographBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root is inflated detached and without container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentJumpMonographBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_jump_monograph, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentJumpMonographBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so the failure message can name the missing view.
    int id;
    // The recyclerView id is checked before tabLayoutJumpMonograph, so when both are missing the
    // thrown message names recyclerView.
    missingId: {
      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.tabLayoutJumpMonograph;
      TabLayout tabLayoutJumpMonograph = ViewBindings.findChildViewById(rootView, id);
      if (tabLayoutJumpMonograph == null) {
        break missingId;
      }

      // Both children were found non-null by this point; only the root cast can still fail, with
      // ClassCastException if it is not a LinearLayout.
      return new FragmentJumpMonographBinding((LinearLayout) rootView, recyclerView,
          tabLayoutJumpMonograph);
    }
    // The message is built from the id left by the failed step, resolved to its package:type/entry
    // name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
