/*
 * Holds the views of one inflated item layout: a filename text view and a folder image view. Both
 * inflate overloads inflate the layout and hand its root to bind, and bind can also be called on a
 * view inflated elsewhere. bind looks each child up by id and builds the holder only when both are
 * found; otherwise it throws a NullPointerException naming the id that failed.
 */
package com.prilevio.guitarpro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilevio.guitarpro.R;

public final class FileItemLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView filenameTextview;

  @NonNull
  public final ImageView folderImageView;

  private FileItemLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView filenameTextview, @NonNull ImageView folderImageView) {
    this.rootView = rootView;
    this.filenameTextview = filenameTextview;
    this.folderImageView = folderImageView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FileItemLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FileItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here and adding the view below keeps the parent's layout parameters while
    // attaching only on request; attaching happens before bind, so a failed lookup leaves the view
    // already attached.
    View root = inflater.inflate(R.layout.file_item_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FileItemLayoutBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.filename_textview;
      TextView filenameTextview = ViewBindings.findChildViewById(rootView, id);
      if (filenameTextview == null) {
        break missingId;
      }

      id = R.id.folder_image_view;
      ImageView folderImageView = ViewBindings.findChildViewById(rootView, id);
      if (folderImageView == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout; a root of another type
      // throws ClassCastException instead of the missing-view error.
      return new FileItemLayoutBinding((ConstraintLayout) rootView, filenameTextview,
          folderImageView);
    }
    // When folder_image_view is missing, id still holds R.id.folder_image_view from its lookup, so
    // the message ends with that resource's full name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
