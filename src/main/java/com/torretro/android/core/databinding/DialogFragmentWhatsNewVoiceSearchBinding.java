/*
 * Wraps dialog_fragment_whats_new_voice_search, a RelativeLayout holding a WebView for content and
 * a bottom block with a button. inflate builds the tree and bind checks the three required
 * children in order. The binding is created only after all of them are present.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torretro.android.core.R;

public final class DialogFragmentWhatsNewVoiceSearchBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout bottomButtonBlock;

  @NonNull
  public final Button gotIt;

  @NonNull
  public final WebView newFeatureHtml;

  private DialogFragmentWhatsNewVoiceSearchBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout bottomButtonBlock, @NonNull Button gotIt,
      @NonNull WebView newFeatureHtml) {
    this.rootView = rootView;
    this.bottomButtonBlock = bottomButtonBlock;
    this.gotIt = gotIt;
    this.newFeatureHtml = newFeatureHtml;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFragmentWhatsNewVoiceSearchBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns a detached tree, suited to code that supplies the dialog's view itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFragmentWhatsNewVoiceSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching keeps the returned view equal to this layout's RelativeLayout
    // root, which the final cast depends on.
    View root = inflater.inflate(R.layout.dialog_fragment_whats_new_voice_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFragmentWhatsNewVoiceSearchBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing ID is reported below.
    int id;
    missingId: {
      id = R.id.bottom_button_block;
      // bottomButtonBlock is a RelativeLayout separate from the root. The assignment casts, so a
      // view of another class at this ID throws ClassCastException.
      RelativeLayout bottomButtonBlock = ViewBindings.findChildViewById(rootView, id);
      if (bottomButtonBlock == null) {
        break missingId;
      }

      id = R.id.got_it;
      // got_it is looked up from the root like the others, so the search does not depend on which
      // parent the button sits in.
      Button gotIt = ViewBindings.findChildViewById(rootView, id);
      if (gotIt == null) {
        break missingId;
      }

      id = R.id.new_feature_html;
      // This is the last lookup. A missing WebView is reported only if both earlier views were
      // found.
      WebView newFeatureHtml = ViewBindings.findChildViewById(rootView, id);
      if (newFeatureHtml == null) {
        break missingId;
      }

      // The root cast comes after all lookups, so a wrong root type fails only when every child is
      // present.
      return new DialogFragmentWhatsNewVoiceSearchBinding((RelativeLayout) rootView,
          bottomButtonBlock, gotIt, newFeatureHtml);
    }
    // id holds whichever lookup failed. For example, a missing new_feature_html yields a message
    // ending with that resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
