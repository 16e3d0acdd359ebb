/*
 * Wraps the inflated bottom_sheet_monograph_more layout, exposing a NestedScrollView root, six
 * divider Views and eight option TextViews as typed fields. Control runs from either inflate
 * overload into bind, and bind checks all fourteen ids before the private constructor stores them.
 * Because every field is final and set only there, a binding either holds all fourteen views or is
 * never created. The class only holds references; showing, hiding or wiring the options and
 * dividers happens elsewhere.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torretro.android.core.R;

public final class BottomSheetMonographMoreBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  /**
   * Each divider is typed as plain View, so any view type carrying the matching id satisfies the
   * lookup; no divider-specific methods are available through these fields.
   */
  @NonNull
  public final View dividerAdult;

  @NonNull
  public final View dividerDrugId;

  @NonNull
  public final View dividerInteractions;

  @NonNull
  public final View dividerIvCompatibility;

  @NonNull
  public final View dividerPediatric;

  @NonNull
  public final View dividerReorder;

  /**
   * The eight option fields are TextViews. A view found under one of these ids must be a TextView
   * or a subclass, or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final TextView optionAdult;

  @NonNull
  public final TextView optionCancel;

  @NonNull
  public final TextView optionDrugId;

  @NonNull
  public final TextView optionInteractions;

  @NonNull
  public final TextView optionIvCompatibility;

  @NonNull
  public final TextView optionPediatric;

  @NonNull
  public final TextView optionPrint;

  @NonNull
  public final TextView optionReorderFields;

  /**
   * Takes the root and all fourteen views in the same order as the field declarations, with
   * dividers first, then options. bind passes its locals in that same order, so any new view must
   * be added at the matching position in both lists.
   */
  private BottomSheetMonographMoreBinding(@NonNull NestedScrollView rootView,
      @NonNull View dividerAdult, @NonNull View dividerDrugId, @NonNull View dividerInteractions,
      @NonNull View dividerIvCompatibility, @NonNull View dividerPediatric,
      @NonNull View dividerReorder, @NonNull TextView optionAdult, @NonNull TextView optionCancel,
      @NonNull TextView optionDrugId, @NonNull TextView optionInteractions,
      @NonNull TextView optionIvCompatibility, @NonNull TextView optionPediatric,
      @NonNull TextView optionPrint, @NonNull TextView optionReorderFields) {
    this.rootView = rootView;
    this.dividerAdult = dividerAdult;
    this.dividerDrugId = dividerDrugId;
    this.dividerInteractions = dividerInteractions;
    this.dividerIvCompatibility = dividerIvCompatibility;
    this.dividerPediatric = dividerPediatric;
    this.dividerReorder = dividerReorder;
    this.optionAdult = optionAdult;
    this.optionCancel = optionCancel;
    this.optionDrugId = optionDrugId;
    this.optionInteractions = optionInteractions;
    this.optionIvCompatibility = optionIvCompatibility;
    this.optionPediatric = optionPediatric;
    this.optionPrint = optionPrint;
    this.optionReorderFields = optionReorderFields;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetMonographMoreBinding inflate(@NonNull LayoutInflater inflater) {
    // This shorthand inflates without a container: layout_* attributes on the NestedScrollView
    // root are ignored, and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetMonographMoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches to the parent directly, so the view handed to bind is the
    // NestedScrollView from the layout and not the parent. When attachToParent is true, parent
    // must be non-null or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.bottom_sheet_monograph_more, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetMonographMoreBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      // Lookups go through all six dividers before any option. A layout missing both
      // divider_reorder and option_print therefore reports only divider_reorder, and the option
      // lookups never run.
      id = R.id.divider_adult;
      View dividerAdult = ViewBindings.findChildViewById(rootView, id);
      if (dividerAdult == null) {
        break missingId;
      }

      id = R.id.divider_drug_id;
      View dividerDrugId = ViewBindings.findChildViewById(rootView, id);
      if (dividerDrugId == null) {
        break missingId;
      }

      id = R.id.divider_interactions;
      View dividerInteractions = ViewBindings.findChildViewById(rootView, id);
      if (dividerInteractions == null) {
        break missingId;
      }

      id = R.id.divider_iv_compatibility;
      View dividerIvCompatibility = ViewBindings.findChildViewById(rootView, id);
      if (dividerIvCompatibility == null) {
        break missingId;
      }

      id = R.id.divider_pediatric;
      View dividerPediatric = ViewBindings.findChildViewById(rootView, id);
      if (dividerPediatric == null) {
        break missingId;
      }

      id = R.id.divider_reorder;
      View dividerReorder = ViewBindings.findChildViewById(rootView, id);
      if (dividerReorder == null) {
        break missingId;
      }

      id = R.id.option_adult;
      TextView optionAdult = ViewBindings.findChildViewById(rootView, id);
      if (optionAdult == null) {
        break missingId;
      }

      id = R.id.option_cancel;
      TextView optionCancel = ViewBindings.findChildViewById(rootView, id);
      if (optionCancel == null) {
        break missingId;
      }

      id = R.id.option_drug_id;
      TextView optionDrugId = ViewBindings.findChildViewById(rootView, id);
      if (optionDrugId == null) {
        break missingId;
      }

      id = R.id.option_interactions;
      TextView optionInteractions = ViewBindings.findChildViewById(rootView, id);
      if (optionInteractions == null) {
        break missingId;
      }

      id = R.id.option_iv_compatibility;
      TextView optionIvCompatibility = ViewBindings.findChildViewById(rootView, id);
      if (optionIvCompatibility == null) {
        break missingId;
      }

      id = R.id.option_pediatric;
      TextView optionPediatric = ViewBindings.findChildViewById(rootView, id);
      if (optionPediatric == null) {
        break missingId;
      }

      id = R.id.option_print;
      TextView optionPrint = ViewBindings.findChildViewById(rootView, id);
      if (optionPrint == null) {
        break missingId;
      }

      id = R.id.option_reorder_fields;
      TextView optionReorderFields = ViewBindings.findChildViewById(rootView, id);
      if (optionReorderFields == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups returned views. The cast then requires the layout's
      // root to be a NestedScrollView, or a ClassCastException is thrown instead of the
      // missing-view error.
      return new BottomSheetMonographMoreBinding((NestedScrollView) rootView, dividerAdult,
          dividerDrugId, dividerInteractions, dividerIvCompatibility, dividerPediatric,
          dividerReorder, optionAdult, optionCancel, optionDrugId, optionInteractions,
          optionIvCompatibility, optionPediatric, optionPrint, optionReorderFields);
    }
    // id still holds the value assigned just before the failing lookup. For example, if
    // option_pediatric is absent, all six dividers and five options were found, and the message
    // names option_pediatric.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
