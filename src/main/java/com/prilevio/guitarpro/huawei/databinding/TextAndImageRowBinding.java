/*
 * Binds text_and_image_row, a RelativeLayout root with an ImageView, gp6_image, and a TextView,
 * text_label. Both inflate overloads pass the new root to bind. bind finds the two views in that
 * order and throws a NullPointerException naming the first one absent.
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

public final class TextAndImageRowBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView gp6Image;

  @NonNull
  public final TextView textLabel;

  private TextAndImageRowBinding(@NonNull RelativeLayout rootView, @NonNull ImageView gp6Image,
      @NonNull TextView textLabel) {
    this.rootView = rootView;
    this.gp6Image = gp6Image;
    this.textLabel = textLabel;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TextAndImageRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TextAndImageRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false at this call. The row is added to parent below only when
    // attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.text_and_image_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TextAndImageRowBinding bind(@NonNull View rootView) {
    // id holds the first missing view's id for the error message.
    int id;
    missingId: {
      id = R.id.gp6_image;
      ImageView gp6Image = rootView.findViewById(id);
      if (gp6Image == null) {
        break missingId;
      }

      id = R.id.text_label;
      TextView textLabel = rootView.findViewById(id);
      if (textLabel == null) {
        break missingId;
      }

      // Reached only when both views were found. The root is then cast to RelativeLayout, which
      // throws ClassCastException for any other root type.
      return new TextAndImageRowBinding((RelativeLayout) rootView, gp6Image, textLabel);
    }
    // For example, if text_label is absent but gp6_image exists, id still holds R.id.text_label
    // and the message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
