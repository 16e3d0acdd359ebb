/*
 * Binds the view_item_library_book layout, a ConstraintLayout with two image views, a progress bar
 * and four text views, and gives a typed field for each. inflate builds the view tree from the
 * layout resource and forwards to bind. bind is also the entry point for an already inflated root;
 * it resolves the children one by one and throws at the first missing one.
 */
package com.torretro.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torretro.android.core.R;

public final class ViewItemLibraryBookBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageViewDownload;

  @NonNull
  public final ImageView newLibraryInfoIcon;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final TextView textViewBookName;

  @NonNull
  public final TextView textViewDownloading;

  @NonNull
  public final TextView textViewLibraryDescription;

  @NonNull
  public final TextView textViewLibrarySize;

  /**
   * Only bind calls this constructor, after every child has passed its null check, so each public
   * field is non-null for the life of the binding.
   */
  private ViewItemLibraryBookBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imageViewDownload, @NonNull ImageView newLibraryInfoIcon,
      @NonNull ProgressBar progress, @NonNull TextView textViewBookName,
      @NonNull TextView textViewDownloading, @NonNull TextView textViewLibraryDescription,
      @NonNull TextView textViewLibrarySize) {
    this.rootView = rootView;
    this.imageViewDownload = imageViewDownload;
    this.newLibraryInfoIcon = newLibraryInfoIcon;
    this.progress = progress;
    this.textViewBookName = textViewBookName;
    this.textViewDownloading = textViewDownloading;
    this.textViewLibraryDescription = textViewLibraryDescription;
    this.textViewLibrarySize = textViewLibrarySize;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewItemLibraryBookBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewItemLibraryBookBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attaching is wanted, because LayoutInflater.inflate with
    // true would return the parent instead of the layout root that bind needs. The addView below
    // does the attaching.
    View root = inflater.inflate(R.layout.view_item_library_book, parent, false);
    // attachToParent true with a null parent throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewItemLibraryBookBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.imageViewDownload;
      ImageView imageViewDownload = ViewBindings.findChildViewById(rootView, id);
      if (imageViewDownload == null) {
        break missingId;
      }

      // The lookup uses the layout id new_library_info_icon while the field is named
      // newLibraryInfoIcon, so searching by field name will not find this id.
      id = R.id.new_library_info_icon;
      ImageView newLibraryInfoIcon = ViewBindings.findChildViewById(rootView, id);
      if (newLibraryInfoIcon == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.textViewBookName;
      TextView textViewBookName = ViewBindings.findChildViewById(rootView, id);
      if (textViewBookName == null) {
        break missingId;
      }

      id = R.id.textViewDownloading;
      TextView textViewDownloading = ViewBindings.findChildViewById(rootView, id);
      if (textViewDownloading == null) {
        break missingId;
      }

      id = R.id.textViewLibraryDescription;
      TextView textViewLibraryDescription = ViewBindings.findChildViewById(rootView, id);
      if (textViewLibraryDescription == null) {
        break missingId;
      }

      id = R.id.textViewLibrarySize;
      TextView textViewLibrarySize = ViewBindings.findChildViewById(rootView, id);
      if (textViewLibrarySize == null) {
        break missingId;
      }

      // The cast to ConstraintLayout comes after all seven lookups. A root of another type that
      // still contains these ids passes the lookups and fails here with ClassCastException.
      return new ViewItemLibraryBookBinding((ConstraintLayout) rootView, imageViewDownload,
          newLibraryInfoIcon, progress, textViewBookName, textViewDownloading,
          textViewLibraryDescription, textViewLibrarySize);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
