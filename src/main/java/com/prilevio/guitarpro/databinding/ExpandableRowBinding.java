/*
 * Binds an expandable row layout, rooted in a RelativeLayout, to a details image and two text
 * labels. inflate builds the tree from expandable_row and hands it to bind. bind requires the
 * image, then label one, then label two, and throws a NullPointerException naming the first one
 * missing.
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

public final class ExpandableRowBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView detailsImageview;

  @NonNull
  public final TextView expandableLabel1;

  @NonNull
  public final TextView expandableLabel2;

  private ExpandableRowBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView detailsImageview, @NonNull TextView expandableLabel1,
      @NonNull TextView expandableLabel2) {
    this.rootView = rootView;
    this.detailsImageview = detailsImageview;
    this.expandableLabel1 = expandableLabel1;
    this.expandableLabel2 = expandableLabel2;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ExpandableRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, leaving the caller to place the returned root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ExpandableRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent shapes the layout params without receiving the view. The explicit addView runs only
    // on request and then needs a non-null parent.
    View root = inflater.inflate(R.layout.expandable_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExpandableRowBinding bind(@NonNull View rootView) {
    // id holds the last view looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      id = R.id.details_imageview;
      ImageView detailsImageview = ViewBindings.findChildViewById(rootView, id);
      if (detailsImageview == null) {
        break missingId;
      }

      id = R.id.expandable_label1;
      TextView expandableLabel1 = ViewBindings.findChildViewById(rootView, id);
      if (expandableLabel1 == null) {
        break missingId;
      }

      id = R.id.expandable_label2;
      TextView expandableLabel2 = ViewBindings.findChildViewById(rootView, id);
      if (expandableLabel2 == null) {
        break missingId;
      }

      // Throws ClassCastException if the root view is not a RelativeLayout.
      return new ExpandableRowBinding((RelativeLayout) rootView, detailsImageview, expandableLabel1,
          expandableLabel2);
    }
    // For instance, with the image and first label present but expandable_label2 absent, id still
    // holds R.id.expandable_label2 and that name is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
