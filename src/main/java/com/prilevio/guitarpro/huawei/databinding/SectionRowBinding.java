/*
 * Binds the section_row layout, a RelativeLayout root with a divider, an image and a label. bind
 * looks up divider, section_image and section_label in that order. It stops at the first one not
 * found and throws with that view's resource name; otherwise all three go to the constructor.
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

public final class SectionRowBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Typed as a plain View, so any view type with the divider id passes the lookup.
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
    // parent is used only for layout params at this step. Attaching is left to the addView below.
    View root = inflater.inflate(R.layout.section_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SectionRowBinding bind(@NonNull View rootView) {
    // id holds the first missing view's id for the error message.
    int id;
    missingId: {
      id = R.id.divider;
      View divider = rootView.findViewById(id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.section_image;
      // A section_image id on a view that is not an ImageView fails this implicit cast with
      // ClassCastException instead of breaking out.
      ImageView sectionImage = rootView.findViewById(id);
      if (sectionImage == null) {
        break missingId;
      }

      id = R.id.section_label;
      TextView sectionLabel = rootView.findViewById(id);
      if (sectionLabel == null) {
        break missingId;
      }

      return new SectionRowBinding((RelativeLayout) rootView, divider, sectionImage, sectionLabel);
    }
    // For example, a row that has a divider but no section_image reports section_image, since id
    // was last set there.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
