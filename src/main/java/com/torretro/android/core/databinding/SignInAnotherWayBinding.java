/*
 * Binds the sign_in_another_way layout, a LinearLayout root, to typed fields for a toolbar with
 * back image and logo, a framework search view, a suggestions list inside a card, a suggestions
 * label, and a nested siyow_searchview layout. Both inflate overloads end in bind, which looks up
 * all eight children in declaration order and throws a NullPointerException naming the first one
 * missing. Unlike the toolbar bindings whose root is the toolbar, here menuToolbar is a child
 * found by ID rather than the root. The siyow_searchview child is stored as a
 * SiyowSearchViewBinding, not as a raw view.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torretro.android.core.R;
import com.torretro.android.core.views.custom.LogoImageView;

public final class SignInAnotherWayBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imageViewBack;

  /**
   * This is the framework android.widget.SearchView, not the AppCompat one. The view under
   * ip_search must match this class or the cast in bind throws ClassCastException.
   */
  @NonNull
  public final SearchView ipSearch;

  /**
   * A child of the root located by ID, not the root itself.
   */
  @NonNull
  public final Toolbar menuToolbar;

  @NonNull
  public final LogoImageView menuToolbarLogo;

  @NonNull
  public final RecyclerView siyowSearchSuggestions;

  /**
   * Nested binding built from the siyow_searchview child; the underlying view is reached through
   * that binding, not a separate field here.
   */
  @NonNull
  public final SiyowSearchViewBinding siyowSearchview;

  @NonNull
  public final CardView suggestionsCardview;

  @NonNull
  public final TextView suggestionsTextView;

  private SignInAnotherWayBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView imageViewBack, @NonNull SearchView ipSearch,
      @NonNull Toolbar menuToolbar, @NonNull LogoImageView menuToolbarLogo,
      @NonNull RecyclerView siyowSearchSuggestions, @NonNull SiyowSearchViewBinding siyowSearchview,
      @NonNull CardView suggestionsCardview, @NonNull TextView suggestionsTextView) {
    this.rootView = rootView;
    this.imageViewBack = imageViewBack;
    this.ipSearch = ipSearch;
    this.menuToolbar = menuToolbar;
    this.menuToolbarLogo = menuToolbarLogo;
    this.siyowSearchSuggestions = siyowSearchSuggestions;
    this.siyowSearchview = siyowSearchview;
    this.suggestionsCardview = suggestionsCardview;
    this.suggestionsTextView = suggestionsTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SignInAnotherWayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SignInAnotherWayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if supplied, only provides layout params. Attach is false so the returned view
    // is the LinearLayout root that bind expects.
    View root = inflater.inflate(R.layout.sign_in_another_way, parent, false);
    if (attachToParent) {
      // A null parent combined with attachToParent true throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SignInAnotherWayBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // id is overwritten before each of the eight lookups. A break therefore reports exactly the
      // first absent view, and later IDs are left unchecked.
      id = R.id.imageViewBack;
      ImageView imageViewBack = ViewBindings.findChildViewById(rootView, id);
      if (imageViewBack == null) {
        break missingId;
      }

      id = R.id.ip_search;
      SearchView ipSearch = ViewBindings.findChildViewById(rootView, id);
      if (ipSearch == null) {
        break missingId;
      }

      id = R.id.menu_toolbar;
      // The toolbar is looked up below the root rather than cast from it, so it fails through the
      // missing-view path when absent, not through a cast.
      Toolbar menuToolbar = ViewBindings.findChildViewById(rootView, id);
      if (menuToolbar == null) {
        break missingId;
      }

      id = R.id.menu_toolbar_logo;
      LogoImageView menuToolbarLogo = ViewBindings.findChildViewById(rootView, id);
      if (menuToolbarLogo == null) {
        break missingId;
      }

      id = R.id.siyow_search_suggestions;
      RecyclerView siyowSearchSuggestions = ViewBindings.findChildViewById(rootView, id);
      if (siyowSearchSuggestions == null) {
        break missingId;
      }

      id = R.id.siyow_searchview;
      // Found as a plain View because only its presence is checked here. The included layout is
      // then handed to SiyowSearchViewBinding.bind.
      View siyowSearchview = ViewBindings.findChildViewById(rootView, id);
      if (siyowSearchview == null) {
        break missingId;
      }
      // Any problem with the included layout's own children surfaces from
      // SiyowSearchViewBinding.bind, not from this method's missing-view message.
      SiyowSearchViewBinding binding_siyowSearchview = SiyowSearchViewBinding.bind(siyowSearchview);

      id = R.id.suggestions_cardview;
      CardView suggestionsCardview = ViewBindings.findChildViewById(rootView, id);
      if (suggestionsCardview == null) {
        break missingId;
      }

      id = R.id.suggestions_textView;
      // Example: if every view but suggestions_textView is present, the block exits with id set to
      // R.id.suggestions_textView and the exception names that ID.
      TextView suggestionsTextView = ViewBindings.findChildViewById(rootView, id);
      if (suggestionsTextView == null) {
        break missingId;
      }

      // The root cast comes last. A root that is not a LinearLayout throws ClassCastException only
      // after all eight lookups succeed.
      return new SignInAnotherWayBinding((LinearLayout) rootView, imageViewBack, ipSearch,
          menuToolbar, menuToolbarLogo, siyowSearchSuggestions, binding_siyowSearchview,
          suggestionsCardview, suggestionsTextView);
    }
    // getResourceName gives the package:id/name form used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
