/*
 * Binds a detail row layout with an image, a title and a subtitle under a RelativeLayout root.
 * inflate builds the tree from detail_check_and_label_row and passes it to bind. bind looks up the
 * image, subtitle and title in that order and builds the binding only when all three exist. The
 * first absent one is named in a NullPointerException.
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
    // Inflates with no parent and no attachment; the caller adds the returned root where it is
    // needed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DetailCheckAndLabelRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is used only to shape layout params during inflation. The root is added afterwards
    // when attachToParent is true, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.detail_check_and_label_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DetailCheckAndLabelRowBinding bind(@NonNull View rootView) {
    // id holds the last view looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      id = R.id.check_and_label_imageView;
      ImageView checkAndLabelImageView = ViewBindings.findChildViewById(rootView, id);
      if (checkAndLabelImageView == null) {
        break missingId;
      }

      // The subtitle is checked before the title, so a layout missing both reports
      // check_and_label_subtitle.
      id = R.id.check_and_label_subtitle;
      TextView checkAndLabelSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (checkAndLabelSubtitle == null) {
        break missingId;
      }

      id = R.id.check_and_label_title;
      TextView checkAndLabelTitle = ViewBindings.findChildViewById(rootView, id);
      if (checkAndLabelTitle == null) {
        break missingId;
      }

      // Fails with ClassCastException if the root is not a RelativeLayout.
      return new DetailCheckAndLabelRowBinding((RelativeLayout) rootView, checkAndLabelImageView,
          checkAndLabelSubtitle, checkAndLabelTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
