/*
 * Binds the check-and-label row layout, a RelativeLayout holding an image and a text label, to
 * typed fields. inflate produces the view tree and forwards it to bind, which finds both children
 * by id and fails with a NullPointerException naming whichever is absent first.
 */
package com.prilevio.guitarpro.huawei.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.prilevio.guitarpro.huawei.R;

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
    // Inflated with attachToParent false so the parent only shapes layout params; the explicit
    // addView below does the attaching, and needs a non-null parent.
    View root = inflater.inflate(R.layout.check_and_label_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CheckAndLabelRowBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // DetailCheckAndLabelRowBinding looks up this same id, so both row layouts share the image
      // view's identifier.
      id = R.id.check_and_label_imageView;
      ImageView checkAndLabelImageView = rootView.findViewById(id);
      if (checkAndLabelImageView == null) {
        break missingId;
      }

      id = R.id.check_and_label_Label;
      TextView checkAndLabelLabel = rootView.findViewById(id);
      if (checkAndLabelLabel == null) {
        break missingId;
      }

      return new CheckAndLabelRowBinding((RelativeLayout) rootView, checkAndLabelImageView,
          checkAndLabelLabel);
    }
    // id still holds the lookup that failed, so the message names the exact missing view's
    // resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
