/*
 * Binds the add_field layout, a LinearLayout with a search text field, a ListView and an
 * empty-list message, and exposes each as a final field. inflate creates the tree and passes it to
 * bind, which resolves the three children by ID in that order and throws if any is absent.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torretro.android.core.R;

public final class AddFieldBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText etSearchText;

  /**
   * This uses the same ID name, new_list, as the list in AddComparisonBinding, but here the view
   * is a plain ListView.
   */
  @NonNull
  public final ListView newList;

  @NonNull
  public final TextView tvEmptyListMessage;

  private AddFieldBinding(@NonNull LinearLayout rootView, @NonNull EditText etSearchText,
      @NonNull ListView newList, @NonNull TextView tvEmptyListMessage) {
    this.rootView = rootView;
    this.etSearchText = etSearchText;
    this.newList = newList;
    this.tvEmptyListMessage = tvEmptyListMessage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AddFieldBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AddFieldBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.add_field, parent, false);
    if (attachToParent) {
      // parent may be null only when attachToParent is false.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AddFieldBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      // Each lookup sets id before searching, so after a break id names the view just tried.
      id = R.id.etSearchText;
      EditText etSearchText = ViewBindings.findChildViewById(rootView, id);
      if (etSearchText == null) {
        break missingId;
      }

      id = R.id.new_list;
      ListView newList = ViewBindings.findChildViewById(rootView, id);
      if (newList == null) {
        break missingId;
      }

      id = R.id.tvEmptyListMessage;
      TextView tvEmptyListMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvEmptyListMessage == null) {
        break missingId;
      }

      // The root is cast last, so a root that is not a LinearLayout throws ClassCastException only
      // after all three children were found.
      return new AddFieldBinding((LinearLayout) rootView, etSearchText, newList, tvEmptyListMessage);
    }
    // For instance, with etSearchText present but new_list absent, id is R.id.new_list and the
    // exception names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
