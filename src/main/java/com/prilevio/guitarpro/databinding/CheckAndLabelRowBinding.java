/*
 * Binds a row layout that holds an image and a text label under a RelativeLayout root. The
 * one-argument inflate delegates with no parent. The three-argument form inflates
 * check_and_label_row and passes the root to bind. bind requires both children and raises a
 * NullPointerException naming whichever one was absent first.
 */
package com.prilevio.guitarpro.databinding;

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

import com.prilevio.guitarpro.R;

public final class CheckAndLabelRowBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView checkAndLabelImageView;

  @NonNull
  public final TextView checkAndLabelLabel;

  private CheckAndLabelRowBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView checkAndLabelImageView, @NonNull TextView checkAndLabelLabel) {
    this.rootView = rootView;
    this.checkAndLabelImageView = checkAndLabelImageView;
    this.checkAndLabelLabel = checkAndLabelLabel;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CheckAndLabelRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CheckAndLabelRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent without attaching, so parent only shapes the layout params. The root
    // is added afterwards when attachToParent is true, which requires a non-null parent.
    View root = inflater.inflate(R.layout.check_and_label_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CheckAndLabelRowBinding bind(@NonNull View rootView) {
    // id holds the last view looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      // The image is looked up first, so if both children are absent the error names
      // check_and_label_imageView.
      id = R.id.check_and_label_imageView;
      ImageView checkAndLabelImageView = ViewBindings.findChildViewById(rootView, id);
      if (checkAndLabelImageView == null) {
        break missingId;
      }

      id = R.id.check_and_label_Label;
      TextView checkAndLabelLabel = ViewBindings.findChildViewById(rootView, id);
      if (checkAndLabelLabel == null) {
        break missingId;
      }

      // A ClassCastException results if the root view is not a RelativeLayout.
      return new CheckAndLabelRowBinding((RelativeLayout) rootView, checkAndLabelImageView,
          checkAndLabelLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
