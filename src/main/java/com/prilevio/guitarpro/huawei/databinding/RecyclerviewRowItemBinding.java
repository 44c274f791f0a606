/*
 * Holds typed references to the four child views of the recyclerview_row_item layout, which has a
 * ConstraintLayout root. Both inflate overloads end in bind, which finds each view once, in a
 * fixed order. An instance is built only when all four are found, and its final fields stay tied
 * to that one view tree.
 */
package com.prilevio.guitarpro.huawei.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.prilevio.guitarpro.huawei.R;

public final class RecyclerviewRowItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton favoriteImageView;

  @NonNull
  public final ImageView fileImageView;

  @NonNull
  public final TextView primaryTextView;

  @NonNull
  public final TextView secondaryTextView;

  private RecyclerviewRowItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton favoriteImageView, @NonNull ImageView fileImageView,
      @NonNull TextView primaryTextView, @NonNull TextView secondaryTextView) {
    this.rootView = rootView;
    this.favoriteImageView = favoriteImageView;
    this.fileImageView = fileImageView;
    this.primaryTextView = primaryTextView;
    this.secondaryTextView = secondaryTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerviewRowItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerviewRowItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here, even when attachToParent is true. The parent only supplies
    // layout params for the root, and the addView below does the attaching. A true flag with a
    // null parent throws at addView.
    View root = inflater.inflate(R.layout.recyclerview_row_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerviewRowItemBinding bind(@NonNull View rootView) {
    // id holds the first missing view's id for the error message.
    int id;
    missingId: {
      id = R.id.favoriteImageView;
      // findViewById searches the root and all its descendants, and returns null when no view has
      // the id.
      ImageButton favoriteImageView = rootView.findViewById(id);
      if (favoriteImageView == null) {
        break missingId;
      }

      id = R.id.fileImageView;
      ImageView fileImageView = rootView.findViewById(id);
      if (fileImageView == null) {
        break missingId;
      }

      id = R.id.primaryTextView;
      TextView primaryTextView = rootView.findViewById(id);
      if (primaryTextView == null) {
        break missingId;
      }

      id = R.id.secondaryTextView;
      TextView secondaryTextView = rootView.findViewById(id);
      if (secondaryTextView == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException even though
      // all four views were found.
      return new RecyclerviewRowItemBinding((ConstraintLayout) rootView, favoriteImageView,
          fileImageView, primaryTextView, secondaryTextView);
    }
    // Reached only through break. getResourceName gives the full package:id/name string. For
    // example, a row lacking both fileImageView and primaryTextView reports fileImageView, because
    // it is checked first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
