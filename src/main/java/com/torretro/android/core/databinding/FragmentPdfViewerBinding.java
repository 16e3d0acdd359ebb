/*
 * Gives typed access to the PDF viewer layout and its one required child, a PdfDocumentView, so
 * callers need no manual view lookups. Both inflate overloads end in bind, which either builds the
 * binding or throws a NullPointerException naming the id it could not find.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torretro.android.core.R;
import com.torretro.android.core.view.PdfDocumentView;

public final class FragmentPdfViewerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final PdfDocumentView monoPdfView;

  private FragmentPdfViewerBinding(@NonNull ConstraintLayout rootView,
      @NonNull PdfDocumentView monoPdfView) {
    this.rootView = rootView;
    this.monoPdfView = monoPdfView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPdfViewerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPdfViewerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated with attach set to false, so the parent only supplies layout params,
    // and it is added by hand below; passing true with a null parent therefore fails at addView.
    View root = inflater.inflate(R.layout.fragment_pdf_viewer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPdfViewerBinding bind(@NonNull View rootView) {
    int id;
    // Any failed lookup breaks out of this labeled block, skipping the return and reaching the
    // shared error path with id still holding the lookup that failed.
    missingId: {
      id = R.id.monoPdfView;
      PdfDocumentView monoPdfView = ViewBindings.findChildViewById(rootView, id);
      if (monoPdfView == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the view passed to bind is not a ConstraintLayout.
      return new FragmentPdfViewerBinding((ConstraintLayout) rootView, monoPdfView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
