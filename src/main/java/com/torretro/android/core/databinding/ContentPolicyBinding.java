/*
 * Binds the content_policy layout, a LinearLayout root holding five required children, so that
 * screen code can use typed fields. inflate creates the tree detached, adds it to parent only when
 * asked, and always hands the layout's own root to bind. bind looks up the children in the order
 * declared. It either returns a complete binding or throws NullPointerException naming the first
 * ID it could not find.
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
import com.torretro.android.core.views.AppContextualMenu;

public final class ContentPolicyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * This LinearLayout01 is a descendant found by ID, not the root. In DisclaimerBinding the field
   * of the same name is the root itself.
   */
  @NonNull
  public final LinearLayout LinearLayout01;

  @NonNull
  public final AppContextualMenu appContextualMenu;

  @NonNull
  public final TextView contentpolicy;

  @NonNull
  public final TextView contentpolicytitle;

  @NonNull
  public final ImageView ivLexiLogo;

  private ContentPolicyBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout LinearLayout01, @NonNull AppContextualMenu appContextualMenu,
      @NonNull TextView contentpolicy, @NonNull TextView contentpolicytitle,
      @NonNull ImageView ivLexiLogo) {
    this.rootView = rootView;
    this.LinearLayout01 = LinearLayout01;
    this.appContextualMenu = appContextualMenu;
    this.contentpolicy = contentpolicy;
    this.contentpolicytitle = contentpolicytitle;
    this.ivLexiLogo = ivLexiLogo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentPolicyBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to calling the three-argument form with a null parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentPolicyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false keeps the returned view equal to this layout's root,
    // which the cast in bind needs.
    View root = inflater.inflate(R.layout.content_policy, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentPolicyBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing ID is reported below.
    int id;
    missingId: {
      id = R.id.LinearLayout01;
      // The result is cast to the declared type on assignment. A view at this ID that is not a
      // LinearLayout fails with ClassCastException, not the missing-view message.
      LinearLayout LinearLayout01 = ViewBindings.findChildViewById(rootView, id);
      if (LinearLayout01 == null) {
        break missingId;
      }

      id = R.id.app_contextual_menu;
      AppContextualMenu appContextualMenu = ViewBindings.findChildViewById(rootView, id);
      if (appContextualMenu == null) {
        break missingId;
      }

      id = R.id.contentpolicy;
      // contentpolicy and contentpolicytitle are separate IDs, and both must be present for bind
      // to succeed.
      TextView contentpolicy = ViewBindings.findChildViewById(rootView, id);
      if (contentpolicy == null) {
        break missingId;
      }

      id = R.id.contentpolicytitle;
      TextView contentpolicytitle = ViewBindings.findChildViewById(rootView, id);
      if (contentpolicytitle == null) {
        break missingId;
      }

      id = R.id.ivLexiLogo;
      ImageView ivLexiLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivLexiLogo == null) {
        break missingId;
      }

      // The root is cast only after all five lookups succeed, so a root that is not a LinearLayout
      // still fails with ClassCastException.
      return new ContentPolicyBinding((LinearLayout) rootView, LinearLayout01, appContextualMenu,
          contentpolicy, contentpolicytitle, ivLexiLogo);
    }
    // getResourceName turns the numeric ID into a readable package:type/name string for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
