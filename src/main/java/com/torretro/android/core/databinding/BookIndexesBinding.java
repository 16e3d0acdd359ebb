/*
 * Binds the book_indexes screen: a LinearLayout root holding the header menu, a results-count
 * text, a product spinner, a second text view and a ListView. inflate builds the tree and hands it
 * to bind, which takes the root as LinearLayout01. It then resolves the five children in a fixed
 * order and quits at the first missing id with a NullPointerException naming it. A returned
 * binding therefore holds every view, all from one inflation.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torretro.android.core.R;
import com.torretro.android.core.views.AppContextualMenu;

public final class BookIndexesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout LinearLayout01;

  @NonNull
  public final AppContextualMenu appContextualMenu;

  @NonNull
  public final TextView libraryIndexResultsCount;

  @NonNull
  public final AppCompatSpinner libraryProductSpinner;

  @NonNull
  public final TextView newEmpty;

  @NonNull
  public final ListView newList;

  private BookIndexesBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout LinearLayout01, @NonNull AppContextualMenu appContextualMenu,
      @NonNull TextView libraryIndexResultsCount, @NonNull AppCompatSpinner libraryProductSpinner,
      @NonNull TextView newEmpty, @NonNull ListView newList) {
    this.rootView = rootView;
    this.LinearLayout01 = LinearLayout01;
    this.appContextualMenu = appContextualMenu;
    this.libraryIndexResultsCount = libraryIndexResultsCount;
    this.libraryProductSpinner = libraryProductSpinner;
    this.newEmpty = newEmpty;
    this.newList = newList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BookIndexesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BookIndexesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that attaching happens only in the branch below. parent still lets
    // the inflater build layout params for the root.
    View root = inflater.inflate(R.layout.book_indexes, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BookIndexesBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be reported by name.
    int id;
    missingId: {
      // Cast before any lookup, so a root of the wrong type fails with ClassCastException before
      // missing children are checked.
      LinearLayout LinearLayout01 = (LinearLayout) rootView;

      id = R.id.app_contextual_menu;
      AppContextualMenu appContextualMenu = ViewBindings.findChildViewById(rootView, id);
      if (appContextualMenu == null) {
        break missingId;
      }

      id = R.id.library_index_results_count;
      TextView libraryIndexResultsCount = ViewBindings.findChildViewById(rootView, id);
      if (libraryIndexResultsCount == null) {
        break missingId;
      }

      id = R.id.library_product_spinner;
      AppCompatSpinner libraryProductSpinner = ViewBindings.findChildViewById(rootView, id);
      if (libraryProductSpinner == null) {
        break missingId;
      }

      // If the spinner and everything before it are found but new_empty is not, id holds
      // R.id.new_empty when the block exits, and that name ends up in the exception.
      id = R.id.new_empty;
      TextView newEmpty = ViewBindings.findChildViewById(rootView, id);
      if (newEmpty == null) {
        break missingId;
      }

      id = R.id.new_list;
      ListView newList = ViewBindings.findChildViewById(rootView, id);
      if (newList == null) {
        break missingId;
      }

      return new BookIndexesBinding((LinearLayout) rootView, LinearLayout01, appContextualMenu,
          libraryIndexResultsCount, libraryProductSpinner, newEmpty, newList);
    }
    // getResourceName turns the numeric id into package:id/name text for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
