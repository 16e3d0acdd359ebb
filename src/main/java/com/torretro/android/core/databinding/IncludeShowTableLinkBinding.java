/*
 * Gives typed access to a FlexboxLayout holding four TextViews that form an abbreviations-link
 * line. Besides standalone inflate, FragmentSearchResultsBinding.bind calls bind here on its
 * country_table child, so a missing TextView here makes that outer bind throw too. bind looks the
 * four children up in a fixed order and throws on the first one not found.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.flexbox.FlexboxLayout;
import com.torretro.android.core.R;

public final class IncludeShowTableLinkBinding implements ViewBinding {
  /**
   * The root is a FlexboxLayout from the flexbox library, and bind casts the view passed in to
   * this type.
   */
  @NonNull
  private final FlexboxLayout rootView;

  @NonNull
  public final TextView abbreviationsLinkEnd;

  @NonNull
  public final TextView abbreviationsLinkPrefix;

  @NonNull
  public final TextView abbreviationsLinkStart;

  @NonNull
  public final TextView abbreviationsLinkTable;

  private IncludeShowTableLinkBinding(@NonNull FlexboxLayout rootView,
      @NonNull TextView abbreviationsLinkEnd, @NonNull TextView abbreviationsLinkPrefix,
      @NonNull TextView abbreviationsLinkStart, @NonNull TextView abbreviationsLinkTable) {
    this.rootView = rootView;
    this.abbreviationsLinkEnd = abbreviationsLinkEnd;
    this.abbreviationsLinkPrefix = abbreviationsLinkPrefix;
    this.abbreviationsLinkStart = abbreviationsLinkStart;
    this.abbreviationsLinkTable = abbreviationsLinkTable;
  }

  @Override
  @NonNull
  public FlexboxLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeShowTableLinkBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludeShowTableLinkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach false; attaching, if requested, goes through addView and then needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.include_show_table_link, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludeShowTableLinkBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order end, prefix, start, table; when two are missing, only the first one
    // in that order is named in the exception.
    missingId: {
      id = R.id.abbreviations_link_end;
      TextView abbreviationsLinkEnd = ViewBindings.findChildViewById(rootView, id);
      if (abbreviationsLinkEnd == null) {
        break missingId;
      }

      id = R.id.abbreviations_link_prefix;
      TextView abbreviationsLinkPrefix = ViewBindings.findChildViewById(rootView, id);
      if (abbreviationsLinkPrefix == null) {
        break missingId;
      }

      id = R.id.abbreviations_link_start;
      TextView abbreviationsLinkStart = ViewBindings.findChildViewById(rootView, id);
      if (abbreviationsLinkStart == null) {
        break missingId;
      }

      // This id is camelCase while the other three are snake_case; the lookup works only if the
      // layout declares it in exactly this form.
      id = R.id.abbreviationsLinkTable;
      TextView abbreviationsLinkTable = ViewBindings.findChildViewById(rootView, id);
      if (abbreviationsLinkTable == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root passed to bind is not a FlexboxLayout.
      return new IncludeShowTableLinkBinding((FlexboxLayout) rootView, abbreviationsLinkEnd,
          abbreviationsLinkPrefix, abbreviationsLinkStart, abbreviationsLinkTable);
    }
    // id names the lookup that failed; getResourceName turns it into its "package:id/name" string
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
