/*
 * Binds the layout_edit_user_profile layout, a ScrollView root holding twenty-one child views:
 * image views, text views, a ProgressBar and three views typed only as View. Both inflate
 * overloads funnel into bind, which resolves the children in the same order the constructor takes
 * them and stops at the first one absent. The instance stores only the root and those references
 * and returns them unchanged.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torretro.android.core.R;

public final class LayoutEditUserProfileBinding implements ViewBinding {
  /**
   * Typed as ScrollView because bind casts the passed root to that class; getRoot hands it back
   * with no further check.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ImageView backBtn;

  @NonNull
  public final TextView contentTv;

  /**
   * The three divider fields are declared as plain View, so any view class carrying those ids
   * passes both the lookup and the assignment in bind.
   */
  @NonNull
  public final View devider1;

  @NonNull
  public final View devider2;

  @NonNull
  public final View devider3;

  @NonNull
  public final ImageView editContactInfoIcon;

  @NonNull
  public final TextView editContactInfoLink;

  @NonNull
  public final ImageView editContentIcon;

  @NonNull
  public final TextView editContentLink;

  @NonNull
  public final ImageView editProfileIcon;

  @NonNull
  public final TextView editProfileLink;

  @NonNull
  public final ProgressBar loadingView;

  @NonNull
  public final TextView myAccountTitle;

  @NonNull
  public final TextView myProfileTitle;

  @NonNull
  public final TextView practiceSettingsTv;

  @NonNull
  public final TextView roleTv;

  @NonNull
  public final TextView specialityTv;

  @NonNull
  public final TextView userEmail;

  @NonNull
  public final ImageView userIcon;

  @NonNull
  public final TextView userName;

  @NonNull
  public final TextView yourContentTitle;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null;
   * the constructor just stores them.
   */
  private LayoutEditUserProfileBinding(@NonNull ScrollView rootView, @NonNull ImageView backBtn,
      @NonNull TextView contentTv, @NonNull View devider1, @NonNull View devider2,
      @NonNull View devider3, @NonNull ImageView editContactInfoIcon,
      @NonNull TextView editContactInfoLink, @NonNull ImageView editContentIcon,
      @NonNull TextView editContentLink, @NonNull ImageView editProfileIcon,
      @NonNull TextView editProfileLink, @NonNull ProgressBar loadingView,
      @NonNull TextView myAccountTitle, @NonNull TextView myProfileTitle,
      @NonNull TextView practiceSettingsTv, @NonNull TextView roleTv, @NonNull TextView specialityTv,
      @NonNull TextView userEmail, @NonNull ImageView userIcon, @NonNull TextView userName,
      @NonNull TextView yourContentTitle) {
    this.rootView = rootView;
    this.backBtn = backBtn;
    this.contentTv = contentTv;
    this.devider1 = devider1;
    this.devider2 = devider2;
    this.devider3 = devider3;
    this.editContactInfoIcon = editContactInfoIcon;
    this.editContactInfoLink = editContactInfoLink;
    this.editContentIcon = editContentIcon;
    this.editContentLink = editContentLink;
    this.editProfileIcon = editProfileIcon;
    this.editProfileLink = editProfileLink;
    this.loadingView = loadingView;
    this.myAccountTitle = myAccountTitle;
    this.myProfileTitle = myProfileTitle;
    this.practiceSettingsTv = practiceSettingsTv;
    this.roleTv = roleTv;
    this.specialityTv = specialityTv;
    this.userEmail = userEmail;
    this.userIcon = userIcon;
    this.userName = userName;
    this.yourContentTitle = yourContentTitle;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Shorthand for inflating with no parent and no attaching; the root then has no parent-derived
   * layout params until it is added somewhere.
   */
  @NonNull
  public static LayoutEditUserProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutEditUserProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater returns this layout's root rather than the parent;
    // when attachToParent is true the parent must be non-null for addView.
    View root = inflater.inflate(R.layout.layout_edit_user_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutEditUserProfileBinding bind(@NonNull View rootView) {
    // id always holds the view being looked up, so a missing one can be named in the error.
    int id;
    missingId: {
      // Lookups run top to bottom, so a layout missing several views reports only the first in
      // this order; for example, with devider2 and userName both absent the error names devider2,
      // and fixing it then reveals userName.
      id = R.id.backBtn;
      ImageView backBtn = ViewBindings.findChildViewById(rootView, id);
      if (backBtn == null) {
        break missingId;
      }

      id = R.id.contentTv;
      TextView contentTv = ViewBindings.findChildViewById(rootView, id);
      if (contentTv == null) {
        break missingId;
      }

      id = R.id.devider1;
      View devider1 = ViewBindings.findChildViewById(rootView, id);
      if (devider1 == null) {
        break missingId;
      }

      id = R.id.devider2;
      View devider2 = ViewBindings.findChildViewById(rootView, id);
      if (devider2 == null) {
        break missingId;
      }

      id = R.id.devider3;
      View devider3 = ViewBindings.findChildViewById(rootView, id);
      if (devider3 == null) {
        break missingId;
      }

      id = R.id.editContactInfoIcon;
      ImageView editContactInfoIcon = ViewBindings.findChildViewById(rootView, id);
      if (editContactInfoIcon == null) {
        break missingId;
      }

      id = R.id.editContactInfoLink;
      TextView editContactInfoLink = ViewBindings.findChildViewById(rootView, id);
      if (editContactInfoLink == null) {
        break missingId;
      }

      id = R.id.editContentIcon;
      ImageView editContentIcon = ViewBindings.findChildViewById(rootView, id);
      if (editContentIcon == null) {
        break missingId;
      }

      id = R.id.editContentLink;
      TextView editContentLink = ViewBindings.findChildViewById(rootView, id);
      if (editContentLink == null) {
        break missingId;
      }

      id = R.id.editProfileIcon;
      ImageView editProfileIcon = ViewBindings.findChildViewById(rootView, id);
      if (editProfileIcon == null) {
        break missingId;
      }

      id = R.id.editProfileLink;
      TextView editProfileLink = ViewBindings.findChildViewById(rootView, id);
      if (editProfileLink == null) {
        break missingId;
      }

      id = R.id.loadingView;
      // findChildViewById is generic, so each result is cast to the local variable's type here; a
      // view found under this id but of an unrelated class throws ClassCastException at the
      // assignment, not the missing-view error.
      ProgressBar loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      // The resource id is my_account_title while the field is myAccountTitle; since the error
      // message uses the resource name, it would read my_account_title.
      id = R.id.my_account_title;
      TextView myAccountTitle = ViewBindings.findChildViewById(rootView, id);
      if (myAccountTitle == null) {
        break missingId;
      }

      id = R.id.myProfileTitle;
      TextView myProfileTitle = ViewBindings.findChildViewById(rootView, id);
      if (myProfileTitle == null) {
        break missingId;
      }

      id = R.id.practiceSettingsTv;
      TextView practiceSettingsTv = ViewBindings.findChildViewById(rootView, id);
      if (practiceSettingsTv == null) {
        break missingId;
      }

      id = R.id.roleTv;
      TextView roleTv = ViewBindings.findChildViewById(rootView, id);
      if (roleTv == null) {
        break missingId;
      }

      id = R.id.specialityTv;
      TextView specialityTv = ViewBindings.findChildViewById(rootView, id);
      if (specialityTv == null) {
        break missingId;
      }

      id = R.id.userEmail;
      TextView userEmail = ViewBindings.findChildViewById(rootView, id);
      if (userEmail == null) {
        break missingId;
      }

      id = R.id.userIcon;
      ImageView userIcon = ViewBindings.findChildViewById(rootView, id);
      if (userIcon == null) {
        break missingId;
      }

      id = R.id.userName;
      TextView userName = ViewBindings.findChildViewById(rootView, id);
      if (userName == null) {
        break missingId;
      }

      id = R.id.yourContentTitle;
      TextView yourContentTitle = ViewBindings.findChildViewById(rootView, id);
      if (yourContentTitle == null) {
        break missingId;
      }

      // Arguments match by position, not by name, so adding a view means changing the field, the
      // constructor parameter, its assignment and this call at the same position.
      return new LayoutEditUserProfileBinding((ScrollView) rootView, backBtn, contentTv, devider1,
          devider2, devider3, editContactInfoIcon, editContactInfoLink, editContentIcon,
          editContentLink, editProfileIcon, editProfileLink, loadingView, myAccountTitle,
          myProfileTitle, practiceSettingsTv, roleTv, specialityTv, userEmail, userIcon, userName,
          yourContentTitle);
    }
    // getResourceName gives the full package:type/entry form, so the message names the exact
    // resource that was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
