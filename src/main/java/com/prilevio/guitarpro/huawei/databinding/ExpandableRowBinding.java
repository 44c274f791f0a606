/*
 * Wraps the expandable_row layout, whose root must be a RelativeLayout, and keeps its image view
 * and two text labels as public final fields so callers skip repeated lookups. Both inflate
 * overloads build the view tree and hand it to bind, and callers can also pass an existing tree
 * straight to bind. The fields are set only through the private constructor, which bind reaches
 * only after every child is found, so a returned instance holds all three children.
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
    // Inflates with no parent, so the root gets no layout params from a container and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ExpandableRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is passed as false and done by hand afterwards, so the inflated root rather than the
    // parent is what reaches bind; attachToParent true needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.expandable_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExpandableRowBinding bind(@NonNull View rootView) {
    // Each lookup stores its ID in id before searching, so when a child is missing the labelled
    // block exits with id naming exactly that child, and the exception reports its resource name.
    int id;
    missingId: {
      id = R.id.details_imageview;
      ImageView detailsImageview = rootView.findViewById(id);
      if (detailsImageview == null) {
        break missingId;
      }

      id = R.id.expandable_label1;
      TextView expandableLabel1 = rootView.findViewById(id);
      if (expandableLabel1 == null) {
        break missingId;
      }

      id = R.id.expandable_label2;
      TextView expandableLabel2 = rootView.findViewById(id);
      if (expandableLabel2 == null) {
        break missingId;
      }

      return new ExpandableRowBinding((RelativeLayout) rootView, detailsImageview,
          expandableLabel1, expandableLabel2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
