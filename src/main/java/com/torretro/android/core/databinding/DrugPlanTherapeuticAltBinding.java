/*
 * Binds the drug_plan_therapeutic_alt layout to typed fields: the LinearLayout root, also exposed
 * as LinearLayout01, plus a ListView and two text views found beneath it. inflate hands the new
 * hierarchy to bind. bind casts the root, then looks up new_list, tvHeader and tvMessage in turn,
 * and throws a NullPointerException naming the first one absent.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torretro.android.core.R;

public final class DrugPlanTherapeuticAltBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout LinearLayout01;

  /**
   * The id new_list also appears in the chooser layout, where it is a TouchInterceptor; here the
   * view must be a ListView.
   */
  @NonNull
  public final ListView newList;

  @NonNull
  public final TextView tvHeader;

  @NonNull
  public final TextView tvMessage;

  private DrugPlanTherapeuticAltBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout LinearLayout01, @NonNull ListView newList, @NonNull TextView tvHeader,
      @NonNull TextView tvMessage) {
    this.rootView = rootView;
    this.LinearLayout01 = LinearLayout01;
    this.newList = newList;
    this.tvHeader = tvHeader;
    this.tvMessage = tvMessage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DrugPlanTherapeuticAltBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DrugPlanTherapeuticAltBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false returns the inflated LinearLayout itself, which bind needs; attaching
    // happens by hand below when requested.
    View root = inflater.inflate(R.layout.drug_plan_therapeutic_alt, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DrugPlanTherapeuticAltBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root is used as LinearLayout01 directly rather than searched for; a root that is not a
      // LinearLayout fails here with ClassCastException.
      LinearLayout LinearLayout01 = (LinearLayout) rootView;

      id = R.id.new_list;
      ListView newList = ViewBindings.findChildViewById(rootView, id);
      if (newList == null) {
        break missingId;
      }

      id = R.id.tvHeader;
      TextView tvHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvHeader == null) {
        break missingId;
      }

      id = R.id.tvMessage;
      TextView tvMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvMessage == null) {
        break missingId;
      }

      return new DrugPlanTherapeuticAltBinding((LinearLayout) rootView, LinearLayout01, newList,
          tvHeader, tvMessage);
    }
    // Turns the failing numeric id into its resource name for the message; for example, a missing
    // header gives the name of R.id.tvHeader.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
