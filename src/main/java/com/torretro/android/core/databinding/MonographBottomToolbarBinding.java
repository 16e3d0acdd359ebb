/*
 * Wraps an inflated bottom toolbar layout, holding typed references to its bookmark, find, jump
 * and more entries, the bookmark icon, and the bookmark and find labels. Callers either inflate
 * the layout through one of the inflate overloads or hand an existing view to bind. Both paths end
 * in bind, which looks up every required child and builds the instance through the private
 * constructor. The root view is kept twice, privately for getRoot and publicly as
 * monographBottomToolbar, so both fields refer to the same LinearLayout.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torretro.android.core.R;

public final class MonographBottomToolbarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout bottomToolbarBookmark;

  @NonNull
  public final ImageView bottomToolbarBookmarkIcon;

  @NonNull
  public final TextView bottomToolbarBookmarkLabel;

  @NonNull
  public final LinearLayout bottomToolbarFind;

  @NonNull
  public final TextView bottomToolbarFindLabel;

  @NonNull
  public final LinearLayout bottomToolbarJump;

  @NonNull
  public final LinearLayout bottomToolbarMore;

  @NonNull
  public final LinearLayout monographBottomToolbar;

  private MonographBottomToolbarBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout bottomToolbarBookmark, @NonNull ImageView bottomToolbarBookmarkIcon,
      @NonNull TextView bottomToolbarBookmarkLabel, @NonNull LinearLayout bottomToolbarFind,
      @NonNull TextView bottomToolbarFindLabel, @NonNull LinearLayout bottomToolbarJump,
      @NonNull LinearLayout bottomToolbarMore, @NonNull LinearLayout monographBottomToolbar) {
    this.rootView = rootView;
    this.bottomToolbarBookmark = bottomToolbarBookmark;
    this.bottomToolbarBookmarkIcon = bottomToolbarBookmarkIcon;
    this.bottomToolbarBookmarkLabel = bottomToolbarBookmarkLabel;
    this.bottomToolbarFind = bottomToolbarFind;
    this.bottomToolbarFindLabel = bottomToolbarFindLabel;
    this.bottomToolbarJump = bottomToolbarJump;
    this.bottomToolbarMore = bottomToolbarMore;
    this.monographBottomToolbar = monographBottomToolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MonographBottomToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MonographBottomToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while forcing attach to false lets the inflater build layout params from the
    // parent without adding the view. The add is then done explicitly, only when attachToParent is
    // true, and that case needs a non-null parent.
    View root = inflater.inflate(R.layout.monograph_bottom_toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MonographBottomToolbarBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its ID in id before searching, so a break out of this labeled block
    // leaves id holding the first missing view's ID. The order of the lookups decides which view
    // is reported when several are absent.
    missingId: {
      id = R.id.bottom_toolbar_bookmark;
      LinearLayout bottomToolbarBookmark = ViewBindings.findChildViewById(rootView, id);
      if (bottomToolbarBookmark == null) {
        break missingId;
      }

      id = R.id.bottom_toolbar_bookmark_icon;
      ImageView bottomToolbarBookmarkIcon = ViewBindings.findChildViewById(rootView, id);
      if (bottomToolbarBookmarkIcon == null) {
        break missingId;
      }

      id = R.id.bottom_toolbar_bookmark_label;
      TextView bottomToolbarBookmarkLabel = ViewBindings.findChildViewById(rootView, id);
      if (bottomToolbarBookmarkLabel == null) {
        break missingId;
      }

      id = R.id.bottom_toolbar_find;
      LinearLayout bottomToolbarFind = ViewBindings.findChildViewById(rootView, id);
      if (bottomToolbarFind == null) {
        break missingId;
      }

      id = R.id.bottom_toolbar_find_label;
      TextView bottomToolbarFindLabel = ViewBindings.findChildViewById(rootView, id);
      if (bottomToolbarFindLabel == null) {
        break missingId;
      }

      id = R.id.bottom_toolbar_jump;
      LinearLayout bottomToolbarJump = ViewBindings.findChildViewById(rootView, id);
      if (bottomToolbarJump == null) {
        break missingId;
      }

      id = R.id.bottom_toolbar_more;
      LinearLayout bottomToolbarMore = ViewBindings.findChildViewById(rootView, id);
      if (bottomToolbarMore == null) {
        break missingId;
      }

      // The root itself stands in for the toolbar container; the cast throws ClassCastException if
      // the layout's root is not a LinearLayout.
      LinearLayout monographBottomToolbar = (LinearLayout) rootView;

      return new MonographBottomToolbarBinding((LinearLayout) rootView, bottomToolbarBookmark,
          bottomToolbarBookmarkIcon, bottomToolbarBookmarkLabel, bottomToolbarFind,
          bottomToolbarFindLabel, bottomToolbarJump, bottomToolbarMore, monographBottomToolbar);
    }
    // Reached only through a break. The numeric ID is turned into its resource name, in
    // package:type/entry form, so the message names the absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
