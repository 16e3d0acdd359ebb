/*
 * Binds the analysis_pair_row layout, a LinearLayout row holding an inner LinearLayout, an icon,
 * two analysis text views and an unable-to-analyze label. A row is built through inflate, which
 * may attach it to a parent, and completed by bind, which resolves five child ids in order and
 * throws NullPointerException naming the first that is missing.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torretro.android.core.R;

public final class AnalysisPairRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Found by R.id.analysis_text_layout below the root, so it is a different view from getRoot().
   */
  @NonNull
  public final LinearLayout analysisTextLayout;

  @NonNull
  public final ImageView ivAnalysisIcon;

  @NonNull
  public final TextView tvAnalysisFirst;

  @NonNull
  public final TextView tvAnalysisSecond;

  @NonNull
  public final TextView tvUnableToAnalyze;

  private AnalysisPairRowBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout analysisTextLayout, @NonNull ImageView ivAnalysisIcon,
      @NonNull TextView tvAnalysisFirst, @NonNull TextView tvAnalysisSecond,
      @NonNull TextView tvUnableToAnalyze) {
    this.rootView = rootView;
    this.analysisTextLayout = analysisTextLayout;
    this.ivAnalysisIcon = ivAnalysisIcon;
    this.tvAnalysisFirst = tvAnalysisFirst;
    this.tvAnalysisSecond = tvAnalysisSecond;
    this.tvUnableToAnalyze = tvUnableToAnalyze;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AnalysisPairRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AnalysisPairRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is the row itself; attachToParent true
    // requires a non-null parent for addView.
    View root = inflater.inflate(R.layout.analysis_pair_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AnalysisPairRowBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block so its id can be reported.
    int id;
    missingId: {
      id = R.id.analysis_text_layout;
      LinearLayout analysisTextLayout = ViewBindings.findChildViewById(rootView, id);
      if (analysisTextLayout == null) {
        break missingId;
      }

      id = R.id.ivAnalysisIcon;
      ImageView ivAnalysisIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivAnalysisIcon == null) {
        break missingId;
      }

      id = R.id.tvAnalysisFirst;
      TextView tvAnalysisFirst = ViewBindings.findChildViewById(rootView, id);
      if (tvAnalysisFirst == null) {
        break missingId;
      }

      id = R.id.tvAnalysisSecond;
      TextView tvAnalysisSecond = ViewBindings.findChildViewById(rootView, id);
      if (tvAnalysisSecond == null) {
        break missingId;
      }

      id = R.id.tv_unable_to_analyze;
      TextView tvUnableToAnalyze = ViewBindings.findChildViewById(rootView, id);
      if (tvUnableToAnalyze == null) {
        break missingId;
      }

      // Reached only after all five lookups succeed; the root must be a LinearLayout or this cast
      // throws ClassCastException.
      return new AnalysisPairRowBinding((LinearLayout) rootView, analysisTextLayout, ivAnalysisIcon,
          tvAnalysisFirst, tvAnalysisSecond, tvUnableToAnalyze);
    }
    // id is the id whose lookup failed, turned into its resource name so the exception identifies
    // the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
