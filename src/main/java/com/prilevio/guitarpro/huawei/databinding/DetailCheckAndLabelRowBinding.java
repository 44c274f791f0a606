/*
 * Binds the detail row layout, a RelativeLayout with an image and title and subtitle texts, to
 * typed fields. inflate builds the tree and forwards it to bind, which finds the image, subtitle
 * and title by id in that order and throws a NullPointerException naming the first one absent.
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

public final class DetailCheckAndLabelRowBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView checkAndLabelImageView;

  @NonNull
  public final TextView checkAndLabelSubtitle;

  @NonNull
  public final TextView checkAndLabelTitle;

  private DetailCheckAndLabelRowBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView checkAndLabelImageView, @NonNull TextView checkAndLabelSubtitle,
      @NonNull TextView checkAndLabelTitle) {
    this.rootView = rootView;
    this.checkAndLabelImageView = checkAndLabelImageView;
    this.checkAndLabelSubtitle = checkAndLabelSubtitle;
    this.checkAndLabelTitle = checkAndLabelTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DetailCheckAndLabelRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DetailCheckAndLabelRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so parent only shapes layout params; the addView below attaches
    // and needs a non-null parent.
    View root = inflater.inflate(R.layout.detail_check_and_label_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DetailCheckAndLabelRowBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // This is the same id CheckAndLabelRowBinding looks up, so both row layouts use one
      // identifier for the image view.
      id = R.id.check_and_label_imageView;
      ImageView checkAndLabelImageView = rootView.findViewById(id);
      if (checkAndLabelImageView == null) {
        break missingId;
      }

      id = R.id.check_and_label_subtitle;
      TextView checkAndLabelSubtitle = rootView.findViewById(id);
      if (checkAndLabelSubtitle == null) {
        break missingId;
      }

      id = R.id.check_and_label_title;
      TextView checkAndLabelTitle = rootView.findViewById(id);
      if (checkAndLabelTitle == null) {
        break missingId;
      }

      // Reached only when all three lookups succeeded; the root must be a RelativeLayout or the
      // cast throws.
      return new DetailCheckAndLabelRowBinding((RelativeLayout) rootView, checkAndLabelImageView,
          checkAndLabelSubtitle, checkAndLabelTitle);
    }
    // id still names the failed lookup, so the message points at the exact missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
