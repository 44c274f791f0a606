/*
 * Binds the file_item_layout row, rooted in a ConstraintLayout, keeping its text view and image
 * view as public final fields. The inflate overloads build the row from its layout resource and
 * lead into bind, which looks up both children, casts the root and builds the instance through the
 * private constructor.
 */
package com.prilevio.guitarpro.huawei.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.prilevio.guitarpro.huawei.R;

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
    // A given parent still supplies matching layout params during inflation, even though attaching
    // happens only afterwards through addView.
    View root = inflater.inflate(R.layout.file_item_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FileItemLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order and the first null one leaves the block; the root is cast only
    // once both children are found, so a root that is not a ConstraintLayout shows up as a
    // ClassCastException instead of the missing-view error.
    missingId: {
      id = R.id.filename_textview;
      TextView filenameTextview = rootView.findViewById(id);
      if (filenameTextview == null) {
        break missingId;
      }

      id = R.id.folder_image_view;
      ImageView folderImageView = rootView.findViewById(id);
      if (folderImageView == null) {
        break missingId;
      }

      return new FileItemLayoutBinding((ConstraintLayout) rootView, filenameTextview,
          folderImageView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
