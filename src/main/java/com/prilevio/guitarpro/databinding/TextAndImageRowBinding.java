/*
 * Binds a row that pairs an image with a text label under a ConstraintLayout. bind resolves the
 * image first and the label second, throwing with the missing view's resource name. The static
 * inflate overloads create the tree before calling bind.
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

public final class TextAndImageRowBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView gp6Image;

  /**
   * Uses the text_label id that TextRowBinding also uses. The two bindings never clash because
   * each searches only its own root.
   */
  @NonNull
  public final TextView textLabel;

  private TextAndImageRowBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView gp6Image,
      @NonNull TextView textLabel) {
    this.rootView = rootView;
    this.gp6Image = gp6Image;
    this.textLabel = textLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TextAndImageRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TextAndImageRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is false regardless of attachToParent, so the inflater returns the row
    // root rather than the parent.
    View root = inflater.inflate(R.layout.text_and_image_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TextAndImageRowBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.gp6_image;
      ImageView gp6Image = ViewBindings.findChildViewById(rootView, id);
      if (gp6Image == null) {
        break missingId;
      }

      id = R.id.text_label;
      TextView textLabel = ViewBindings.findChildViewById(rootView, id);
      if (textLabel == null) {
        break missingId;
      }

      // Reached only after both lookups return non-null, and the cast then requires a
      // ConstraintLayout root.
      return new TextAndImageRowBinding((ConstraintLayout) rootView, gp6Image, textLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
