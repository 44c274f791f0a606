/*
 * Binds a section row, a RelativeLayout with a divider, an image and a label. bind resolves the
 * three children in field order and stops at the first missing one, reporting its resource name in
 * a NullPointerException. The inflate overloads only add inflation and optional attachment in
 * front of bind.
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

public final class SectionRowBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Typed as a plain View, since bind needs nothing more specific for it.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final ImageView sectionImage;

  @NonNull
  public final TextView sectionLabel;

  private SectionRowBinding(@NonNull RelativeLayout rootView, @NonNull View divider,
      @NonNull ImageView sectionImage, @NonNull TextView sectionLabel) {
    this.rootView = rootView;
    this.divider = divider;
    this.sectionImage = sectionImage;
    this.sectionLabel = sectionLabel;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SectionRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SectionRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.section_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SectionRowBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.section_image;
      // Order matters for errors: a row missing both image and label reports section_image, the
      // one checked first.
      ImageView sectionImage = ViewBindings.findChildViewById(rootView, id);
      if (sectionImage == null) {
        break missingId;
      }

      id = R.id.section_label;
      TextView sectionLabel = ViewBindings.findChildViewById(rootView, id);
      if (sectionLabel == null) {
        break missingId;
      }

      // All three lookups have succeeded here, so no field of the new binding is null.
      return new SectionRowBinding((RelativeLayout) rootView, divider, sectionImage, sectionLabel);
    }
    // Reached only by a break, with id holding the last id tried, which is the one that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
