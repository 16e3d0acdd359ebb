/*
 * Binds the add_comparison layout, a LinearLayout root, to thirteen required child views: buttons,
 * text views, an editable name field, a toggle, a TouchInterceptor list and an AppContextualMenu.
 * inflate builds the tree detached, optionally adds it to a parent, and hands it to bind. bind
 * resolves every child by ID and passes them to the private constructor. It either returns a
 * binding with every field set or throws, naming the first ID it could not find, so callers never
 * get a partly filled binding.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torretro.android.core.R;
import com.torretro.android.core.TouchInterceptor;
import com.torretro.android.core.views.AppContextualMenu;

public final class AddComparisonBinding implements ViewBinding {
  /**
   * Kept private; callers reach it through getRoot, which returns it as a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppContextualMenu appContextualMenu;

  @NonNull
  public final Button btnAddComparison;

  @NonNull
  public final Button btnAddField;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnDatabaseSelection;

  @NonNull
  public final TextView database;

  @NonNull
  public final EditText etComparisonName;

  @NonNull
  public final TextView name;

  /**
   * The field name is the camel-case form of R.id.new_list, the ID that bind looks it up by.
   */
  @NonNull
  public final TouchInterceptor newList;

  @NonNull
  public final ToggleButton toggle;

  @NonNull
  public final TextView tvFieldLabel;

  @NonNull
  public final TextView tvNoItemsInList;

  @NonNull
  public final TextView tvPrimaryComparisonLabel;

  private AddComparisonBinding(@NonNull LinearLayout rootView,
      @NonNull AppContextualMenu appContextualMenu, @NonNull Button btnAddComparison,
      @NonNull Button btnAddField, @NonNull Button btnCancel, @NonNull Button btnDatabaseSelection,
      @NonNull TextView database, @NonNull EditText etComparisonName, @NonNull TextView name,
      @NonNull TouchInterceptor newList, @NonNull ToggleButton toggle,
      @NonNull TextView tvFieldLabel, @NonNull TextView tvNoItemsInList,
      @NonNull TextView tvPrimaryComparisonLabel) {
    this.rootView = rootView;
    this.appContextualMenu = appContextualMenu;
    this.btnAddComparison = btnAddComparison;
    this.btnAddField = btnAddField;
    this.btnCancel = btnCancel;
    this.btnDatabaseSelection = btnDatabaseSelection;
    this.database = database;
    this.etComparisonName = etComparisonName;
    this.name = name;
    this.newList = newList;
    this.toggle = toggle;
    this.tvFieldLabel = tvFieldLabel;
    this.tvNoItemsInList = tvNoItemsInList;
    this.tvPrimaryComparisonLabel = tvPrimaryComparisonLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AddComparisonBinding inflate(@NonNull LayoutInflater inflater) {
    // The root is left without a parent, so the caller must add it to a view tree itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AddComparisonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the addView below decides attachment. parent still supplies the
    // root's layout params.
    View root = inflater.inflate(R.layout.add_comparison, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if parent is null while attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AddComparisonBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      // Lookups run in the order of the constructor's parameters. The first one that yields null
      // stops the rest, so only one missing ID is reported even when several are absent.
      id = R.id.app_contextual_menu;
      AppContextualMenu appContextualMenu = ViewBindings.findChildViewById(rootView, id);
      if (appContextualMenu == null) {
        break missingId;
      }

      id = R.id.btnAddComparison;
      Button btnAddComparison = ViewBindings.findChildViewById(rootView, id);
      if (btnAddComparison == null) {
        break missingId;
      }

      id = R.id.btnAddField;
      Button btnAddField = ViewBindings.findChildViewById(rootView, id);
      if (btnAddField == null) {
        break missingId;
      }

      id = R.id.btnCancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnDatabaseSelection;
      Button btnDatabaseSelection = ViewBindings.findChildViewById(rootView, id);
      if (btnDatabaseSelection == null) {
        break missingId;
      }

      id = R.id.database;
      TextView database = ViewBindings.findChildViewById(rootView, id);
      if (database == null) {
        break missingId;
      }

      id = R.id.etComparisonName;
      EditText etComparisonName = ViewBindings.findChildViewById(rootView, id);
      if (etComparisonName == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.new_list;
      // The generic lookup casts to the declared type at this assignment. A view of another class
      // under new_list therefore throws ClassCastException rather than breaking out.
      TouchInterceptor newList = ViewBindings.findChildViewById(rootView, id);
      if (newList == null) {
        break missingId;
      }

      id = R.id.toggle;
      ToggleButton toggle = ViewBindings.findChildViewById(rootView, id);
      if (toggle == null) {
        break missingId;
      }

      id = R.id.tvFieldLabel;
      TextView tvFieldLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvFieldLabel == null) {
        break missingId;
      }

      id = R.id.tvNoItemsInList;
      TextView tvNoItemsInList = ViewBindings.findChildViewById(rootView, id);
      if (tvNoItemsInList == null) {
        break missingId;
      }

      id = R.id.tvPrimaryComparisonLabel;
      TextView tvPrimaryComparisonLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvPrimaryComparisonLabel == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the layout root is not a LinearLayout. It runs
      // only after all thirteen lookups have succeeded.
      return new AddComparisonBinding((LinearLayout) rootView, appContextualMenu, btnAddComparison,
          btnAddField, btnCancel, btnDatabaseSelection, database, etComparisonName, name, newList,
          toggle, tvFieldLabel, tvNoItemsInList, tvPrimaryComparisonLabel);
    }
    // id holds the ID of the failed lookup. For example, if tvFieldLabel is absent, the block
    // breaks there and the message ends with that resource's name; tvNoItemsInList and
    // tvPrimaryComparisonLabel are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
