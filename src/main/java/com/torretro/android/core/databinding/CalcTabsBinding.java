/*
 * Wraps the inflated calc_tabs layout, giving typed access to its root LinearLayout, an
 * AppContextualMenu, a ViewPager and a TabLayout. inflate builds the view tree and bind checks all
 * three ids before the private constructor stores them. The binding does not connect the tabs to
 * the pager; callers must do that with the returned fields.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.torretro.android.core.R;
import com.torretro.android.core.views.AppContextualMenu;

public final class CalcTabsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as AppContextualMenu: if the view found under app_contextual_menu is of another type,
   * the assignment in bind throws ClassCastException rather than the missing-view
   * NullPointerException.
   */
  @NonNull
  public final AppContextualMenu appContextualMenu;

  @NonNull
  public final ViewPager pager;

  @NonNull
  public final TabLayout slidingTabs;

  private CalcTabsBinding(@NonNull LinearLayout rootView,
      @NonNull AppContextualMenu appContextualMenu, @NonNull ViewPager pager,
      @NonNull TabLayout slidingTabs) {
    this.rootView = rootView;
    this.appContextualMenu = appContextualMenu;
    this.pager = pager;
    this.slidingTabs = slidingTabs;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CalcTabsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CalcTabsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only provides layout params during inflation; attaching is a separate addView
    // call, which needs a non-null parent.
    View root = inflater.inflate(R.layout.calc_tabs, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CalcTabsBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.app_contextual_menu;
      AppContextualMenu appContextualMenu = ViewBindings.findChildViewById(rootView, id);
      if (appContextualMenu == null) {
        break missingId;
      }

      id = R.id.pager;
      ViewPager pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.sliding_tabs;
      TabLayout slidingTabs = ViewBindings.findChildViewById(rootView, id);
      if (slidingTabs == null) {
        break missingId;
      }

      // All three lookups succeeded before this point. The cast still requires the layout's root
      // to be a LinearLayout.
      return new CalcTabsBinding((LinearLayout) rootView, appContextualMenu, pager, slidingTabs);
    }
    // The first failing lookup decides the message. For example, with pager absent, the message
    // names R.id.pager and sliding_tabs is never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
