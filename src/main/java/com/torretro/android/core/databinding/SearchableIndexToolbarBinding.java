/*
 * Binds the searchable_index_toolbar layout, whose root is a Toolbar, to typed fields for a back
 * image, a nested menu layout, a search view and a search bar view. Both inflate overloads hand
 * the detached root to bind, which looks up each child in declaration order and throws on the
 * first one missing. The imageViewMenu child is not kept as a raw view: it goes through
 * WarningIconLayoutBinding.bind and the resulting nested binding is stored. menuToolbar and the
 * private root refer to the same Toolbar.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torretro.android.core.R;

public final class SearchableIndexToolbarBinding implements ViewBinding {
  @NonNull
  private final Toolbar rootView;

  @NonNull
  public final ImageView imageViewBack;

  /**
   * Holds the nested binding built from the imageViewMenu child, not the child view itself.
   */
  @NonNull
  public final WarningIconLayoutBinding imageViewMenu;

  @NonNull
  public final SearchView indexItemSearchView;

  @NonNull
  public final Toolbar menuToolbar;

  @NonNull
  public final View searchBarView;

  private SearchableIndexToolbarBinding(@NonNull Toolbar rootView,
      @NonNull ImageView imageViewBack, @NonNull WarningIconLayoutBinding imageViewMenu,
      @NonNull SearchView indexItemSearchView, @NonNull Toolbar menuToolbar,
      @NonNull View searchBarView) {
    this.rootView = rootView;
    this.imageViewBack = imageViewBack;
    this.imageViewMenu = imageViewMenu;
    this.indexItemSearchView = indexItemSearchView;
    this.menuToolbar = menuToolbar;
    this.searchBarView = searchBarView;
  }

  @Override
  @NonNull
  public Toolbar getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchableIndexToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchableIndexToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A non-null parent lets the inflater build matching layout params. The attach step is left to
    // the lines below so the Toolbar root, not the parent, is what gets bound.
    View root = inflater.inflate(R.layout.searchable_index_toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchableIndexToolbarBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Each lookup first stores its ID in id, so a null result can be reported by name after the
      // block. Only the first absent view in this order is reported.
      id = R.id.imageViewBack;
      ImageView imageViewBack = ViewBindings.findChildViewById(rootView, id);
      if (imageViewBack == null) {
        break missingId;
      }

      id = R.id.imageViewMenu;
      View imageViewMenu = ViewBindings.findChildViewById(rootView, id);
      if (imageViewMenu == null) {
        break missingId;
      }
      // The null check above only proves the included view exists. Resolving that layout's own
      // children is left to WarningIconLayoutBinding.bind, so any failure inside it surfaces from
      // that call rather than from this method's message.
      WarningIconLayoutBinding binding_imageViewMenu = WarningIconLayoutBinding.bind(imageViewMenu);

      id = R.id.indexItemSearchView;
      // The child must be an androidx.appcompat SearchView. A framework SearchView under this ID
      // would fail the assignment with ClassCastException.
      SearchView indexItemSearchView = ViewBindings.findChildViewById(rootView, id);
      if (indexItemSearchView == null) {
        break missingId;
      }

      // The root is cast rather than looked up, so a root that is not a Toolbar fails here only
      // after the three earlier lookups have passed.
      Toolbar menuToolbar = (Toolbar) rootView;

      id = R.id.searchBarView;
      View searchBarView = ViewBindings.findChildViewById(rootView, id);
      if (searchBarView == null) {
        break missingId;
      }

      return new SearchableIndexToolbarBinding((Toolbar) rootView, imageViewBack,
          binding_imageViewMenu, indexItemSearchView, menuToolbar, searchBarView);
    }
    // Example: a missing searchBarView leaves id as R.id.searchBarView, so the thrown message ends
    // with that ID's resource name in package:id/searchBarView form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
