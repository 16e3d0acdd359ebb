/*
 * Wraps an inflated R.layout.drugid tree in one object with typed references to its required child
 * views, so callers use fields instead of repeated lookups. Both inflate overloads inflate the
 * layout and hand its root to bind, and a caller holding an already inflated root can call bind
 * directly. bind resolves the IDs in a fixed order and turns the two included search rows into
 * nested DrugidSearchTextLayoutBinding objects. Only when every lookup succeeds does it run the
 * private constructor, so each instance has all thirteen references set, and none of them can
 * change afterwards.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torretro.android.core.R;

public final class DrugidBinding implements ViewBinding {
  /**
   * The view passed to bind, cast to RelativeLayout; getRoot returns it, and it is the view a
   * caller attaches to a window or container.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout LinearLayout02;

  @NonNull
  public final TableLayout colorTableLayout;

  /**
   * A nested binding rather than a raw view: it holds the editText and removeSearchButton found
   * inside the first included search row. The second row has its own object, found under a
   * different ID.
   */
  @NonNull
  public final DrugidSearchTextLayoutBinding expandableSearchLayout1;

  @NonNull
  public final DrugidSearchTextLayoutBinding expandableSearchLayout2;

  @NonNull
  public final TableLayout formsTableLayout;

  @NonNull
  public final TableLayout shapeTableLayout;

  @NonNull
  public final TextView textView1;

  @NonNull
  public final TextView textView2;

  @NonNull
  public final TextView textView3;

  @NonNull
  public final TextView textView4;

  @NonNull
  public final TextView textView5;

  @NonNull
  public final TextView tvMatches;

  private DrugidBinding(@NonNull RelativeLayout rootView, @NonNull LinearLayout LinearLayout02,
      @NonNull TableLayout colorTableLayout,
      @NonNull DrugidSearchTextLayoutBinding expandableSearchLayout1,
      @NonNull DrugidSearchTextLayoutBinding expandableSearchLayout2,
      @NonNull TableLayout formsTableLayout, @NonNull TableLayout shapeTableLayout,
      @NonNull TextView textView1, @NonNull TextView textView2, @NonNull TextView textView3,
      @NonNull TextView textView4, @NonNull TextView textView5, @NonNull TextView tvMatches) {
    this.rootView = rootView;
    this.LinearLayout02 = LinearLayout02;
    this.colorTableLayout = colorTableLayout;
    this.expandableSearchLayout1 = expandableSearchLayout1;
    this.expandableSearchLayout2 = expandableSearchLayout2;
    this.formsTableLayout = formsTableLayout;
    this.shapeTableLayout = shapeTableLayout;
    this.textView1 = textView1;
    this.textView2 = textView2;
    this.textView3 = textView3;
    this.textView4 = textView4;
    this.textView5 = textView5;
    this.tvMatches = tvMatches;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DrugidBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root gets no layout params from a container and stays detached until
    // the caller adds getRoot() somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DrugidBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent only lets the inflater build layout params; attaching here is always false.
    // Adding the root afterwards means bind still receives the layout root, whereas an attaching
    // inflate would return the parent. When attachToParent is true, parent must therefore be
    // non-null.
    View root = inflater.inflate(R.layout.drugid, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DrugidBinding bind(@NonNull View rootView) {
    // Looks up each required child view in turn; the first missing one breaks out
    // so its ID can be reported.
    int id;
    missingId: {
      // Each step stores the ID in id before the lookup, so after a break id names exactly the
      // absent view, and no later ID is looked up.
      id = R.id.LinearLayout02;
      LinearLayout LinearLayout02 = ViewBindings.findChildViewById(rootView, id);
      if (LinearLayout02 == null) {
        break missingId;
      }

      id = R.id.colorTableLayout;
      TableLayout colorTableLayout = ViewBindings.findChildViewById(rootView, id);
      if (colorTableLayout == null) {
        break missingId;
      }

      id = R.id.expandableSearchLayout1;
      View expandableSearchLayout1 = ViewBindings.findChildViewById(rootView, id);
      if (expandableSearchLayout1 == null) {
        break missingId;
      }
      // The nested bind runs at once. If the included row lacks editText or removeSearchButton,
      // that call throws with its own missing ID before formsTableLayout and the later views are
      // checked.
      DrugidSearchTextLayoutBinding binding_expandableSearchLayout1 = DrugidSearchTextLayoutBinding.bind(expandableSearchLayout1);

      id = R.id.expandableSearchLayout2;
      View expandableSearchLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (expandableSearchLayout2 == null) {
        break missingId;
      }
      DrugidSearchTextLayoutBinding binding_expandableSearchLayout2 = DrugidSearchTextLayoutBinding.bind(expandableSearchLayout2);

      id = R.id.formsTableLayout;
      TableLayout formsTableLayout = ViewBindings.findChildViewById(rootView, id);
      if (formsTableLayout == null) {
        break missingId;
      }

      id = R.id.shapeTableLayout;
      TableLayout shapeTableLayout = ViewBindings.findChildViewById(rootView, id);
      if (shapeTableLayout == null) {
        break missingId;
      }

      id = R.id.textView1;
      TextView textView1 = ViewBindings.findChildViewById(rootView, id);
      if (textView1 == null) {
        break missingId;
      }

      id = R.id.textView2;
      TextView textView2 = ViewBindings.findChildViewById(rootView, id);
      if (textView2 == null) {
        break missingId;
      }

      id = R.id.textView3;
      TextView textView3 = ViewBindings.findChildViewById(rootView, id);
      if (textView3 == null) {
        break missingId;
      }

      id = R.id.textView4;
      TextView textView4 = ViewBindings.findChildViewById(rootView, id);
      if (textView4 == null) {
        break missingId;
      }

      id = R.id.textView5;
      TextView textView5 = ViewBindings.findChildViewById(rootView, id);
      if (textView5 == null) {
        break missingId;
      }

      id = R.id.tvMatches;
      TextView tvMatches = ViewBindings.findChildViewById(rootView, id);
      if (tvMatches == null) {
        break missingId;
      }

      // The cast requires the root to be a RelativeLayout; any other root type fails here with
      // ClassCastException, after every lookup has succeeded.
      return new DrugidBinding((RelativeLayout) rootView, LinearLayout02, colorTableLayout,
          binding_expandableSearchLayout1, binding_expandableSearchLayout2, formsTableLayout,
          shapeTableLayout, textView1, textView2, textView3, textView4, textView5, tvMatches);
    }
    // Reached only by a break. Example: if every view through textView2 is found but textView3 is
    // not, id is R.id.textView3, and the message ends with that ID's full resource name in
    // package:id/textView3 form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
