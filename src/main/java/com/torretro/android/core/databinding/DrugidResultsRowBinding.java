/*
 * Binds one R.layout.drugid_results_row tree, whose root must be a RelativeLayout, and keeps typed
 * references to its nineteen required children: eighteen TextViews and one ImageView. inflate
 * inflates the layout and passes its root to bind, and a caller with an already inflated row can
 * call bind directly. bind looks up the children in alphabetical order of their ID names. The
 * first absent child decides the exception message, and the constructor runs only after all
 * nineteen are found, so no field of an instance is ever null.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torretro.android.core.R;

public final class DrugidResultsRowBinding implements ViewBinding {
  /**
   * The view given to bind, cast to RelativeLayout; getRoot returns it as the row's top view.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView brandLabel;

  @NonNull
  public final TextView brandText;

  @NonNull
  public final TextView colorLabel;

  @NonNull
  public final TextView colorText;

  /**
   * The only child that is not a TextView; a view of another class under R.id.drugImageContainer
   * fails with ClassCastException in bind.
   */
  @NonNull
  public final ImageView drugImageContainer;

  @NonNull
  public final TextView formLabel;

  @NonNull
  public final TextView formText;

  @NonNull
  public final TextView genericLabel;

  @NonNull
  public final TextView genericText;

  @NonNull
  public final TextView imprintLabel;

  @NonNull
  public final TextView imprintText;

  @NonNull
  public final TextView labelerLabel;

  @NonNull
  public final TextView labelerText;

  /**
   * Required like every other field: a layout without loadingTextView makes bind throw rather than
   * return a binding with a null field.
   */
  @NonNull
  public final TextView loadingTextView;

  @NonNull
  public final TextView shapeLabel;

  @NonNull
  public final TextView shapeText;

  /**
   * Looked up under R.id.strenghtText, while strengthLabel uses R.id.strengthLabel. Each field
   * name matches its ID exactly, so renaming an ID in the layout needs the same rename here and in
   * bind.
   */
  @NonNull
  public final TextView strenghtText;

  @NonNull
  public final TextView strengthLabel;

  @NonNull
  public final TextView viewDetailsTv;

  /**
   * Parameter order follows field order and the lookup order in bind. Because eighteen arguments
   * share the TextView type, swapping two of them still compiles, so the call in bind must keep
   * this exact order.
   */
  private DrugidResultsRowBinding(@NonNull RelativeLayout rootView, @NonNull TextView brandLabel,
      @NonNull TextView brandText, @NonNull TextView colorLabel, @NonNull TextView colorText,
      @NonNull ImageView drugImageContainer, @NonNull TextView formLabel,
      @NonNull TextView formText, @NonNull TextView genericLabel, @NonNull TextView genericText,
      @NonNull TextView imprintLabel, @NonNull TextView imprintText, @NonNull TextView labelerLabel,
      @NonNull TextView labelerText, @NonNull TextView loadingTextView,
      @NonNull TextView shapeLabel, @NonNull TextView shapeText, @NonNull TextView strenghtText,
      @NonNull TextView strengthLabel, @NonNull TextView viewDetailsTv) {
    this.rootView = rootView;
    this.brandLabel = brandLabel;
    this.brandText = brandText;
    this.colorLabel = colorLabel;
    this.colorText = colorText;
    this.drugImageContainer = drugImageContainer;
    this.formLabel = formLabel;
    this.formText = formText;
    this.genericLabel = genericLabel;
    this.genericText = genericText;
    this.imprintLabel = imprintLabel;
    this.imprintText = imprintText;
    this.labelerLabel = labelerLabel;
    this.labelerText = labelerText;
    this.loadingTextView = loadingTextView;
    this.shapeLabel = shapeLabel;
    this.shapeText = shapeText;
    this.strenghtText = strenghtText;
    this.strengthLabel = strengthLabel;
    this.viewDetailsTv = viewDetailsTv;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DrugidResultsRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Produces a detached row; the caller must add getRoot() to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DrugidResultsRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is deferred to addView so that bind gets the row root itself. parent must be
    // non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.drugid_results_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DrugidResultsRowBinding bind(@NonNull View rootView) {
    // Looks up each required child view in turn; the first missing one breaks out
    // so its ID can be reported.
    int id;
    // Lookups stop at the first miss. Example: if brandLabel through labelerText exist but
    // loadingTextView does not, fourteen lookups run, and the later IDs shapeLabel through
    // viewDetailsTv are never checked.
    missingId: {
      id = R.id.brandLabel;
      TextView brandLabel = ViewBindings.findChildViewById(rootView, id);
      if (brandLabel == null) {
        break missingId;
      }

      id = R.id.brandText;
      TextView brandText = ViewBindings.findChildViewById(rootView, id);
      if (brandText == null) {
        break missingId;
      }

      id = R.id.colorLabel;
      TextView colorLabel = ViewBindings.findChildViewById(rootView, id);
      if (colorLabel == null) {
        break missingId;
      }

      id = R.id.colorText;
      TextView colorText = ViewBindings.findChildViewById(rootView, id);
      if (colorText == null) {
        break missingId;
      }

      id = R.id.drugImageContainer;
      ImageView drugImageContainer = ViewBindings.findChildViewById(rootView, id);
      if (drugImageContainer == null) {
        break missingId;
      }

      id = R.id.formLabel;
      TextView formLabel = ViewBindings.findChildViewById(rootView, id);
      if (formLabel == null) {
        break missingId;
      }

      id = R.id.formText;
      TextView formText = ViewBindings.findChildViewById(rootView, id);
      if (formText == null) {
        break missingId;
      }

      id = R.id.genericLabel;
      TextView genericLabel = ViewBindings.findChildViewById(rootView, id);
      if (genericLabel == null) {
        break missingId;
      }

      id = R.id.genericText;
      TextView genericText = ViewBindings.findChildViewById(rootView, id);
      if (genericText == null) {
        break missingId;
      }

      id = R.id.imprintLabel;
      TextView imprintLabel = ViewBindings.findChildViewById(rootView, id);
      if (imprintLabel == null) {
        break missingId;
      }

      id = R.id.imprintText;
      TextView imprintText = ViewBindings.findChildViewById(rootView, id);
      if (imprintText == null) {
        break missingId;
      }

      id = R.id.labelerLabel;
      TextView labelerLabel = ViewBindings.findChildViewById(rootView, id);
      if (labelerLabel == null) {
        break missingId;
      }

      id = R.id.labelerText;
      TextView labelerText = ViewBindings.findChildViewById(rootView, id);
      if (labelerText == null) {
        break missingId;
      }

      id = R.id.loadingTextView;
      TextView loadingTextView = ViewBindings.findChildViewById(rootView, id);
      if (loadingTextView == null) {
        break missingId;
      }

      id = R.id.shapeLabel;
      TextView shapeLabel = ViewBindings.findChildViewById(rootView, id);
      if (shapeLabel == null) {
        break missingId;
      }

      id = R.id.shapeText;
      TextView shapeText = ViewBindings.findChildViewById(rootView, id);
      if (shapeText == null) {
        break missingId;
      }

      id = R.id.strenghtText;
      TextView strenghtText = ViewBindings.findChildViewById(rootView, id);
      if (strenghtText == null) {
        break missingId;
      }

      id = R.id.strengthLabel;
      TextView strengthLabel = ViewBindings.findChildViewById(rootView, id);
      if (strengthLabel == null) {
        break missingId;
      }

      id = R.id.viewDetailsTv;
      TextView viewDetailsTv = ViewBindings.findChildViewById(rootView, id);
      if (viewDetailsTv == null) {
        break missingId;
      }

      // ClassCastException here if the row's top view is not a RelativeLayout; this check comes
      // only after all nineteen lookups succeed.
      return new DrugidResultsRowBinding((RelativeLayout) rootView, brandLabel, brandText, colorLabel,
          colorText, drugImageContainer, formLabel, formText, genericLabel, genericText, imprintLabel,
          imprintText, labelerLabel, labelerText, loadingTextView, shapeLabel, shapeText, strenghtText,
          strengthLabel, viewDetailsTv);
    }
    // Only a break reaches this, so id is the first absent ID in alphabetical order, not
    // necessarily the only one missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
