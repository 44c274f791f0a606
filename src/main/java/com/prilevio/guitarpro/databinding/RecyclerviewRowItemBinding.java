/*
 * Gives typed access to the six child views of the recyclerview_row_item layout, under a
 * ConstraintLayout root. Each inflate call builds a new tree and passes it to bind, which finds
 * every child by id and throws a NullPointerException naming the first id that is absent. An
 * instance is therefore built only when all six views exist.
 */
package com.prilevio.guitarpro.databinding;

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
import androidx.viewbinding.ViewBindings;

import com.prilevio.guitarpro.R;

public final class RecyclerviewRowItemBinding implements ViewBinding {
  /**
   * Root returned by getRoot(). bind casts the passed view to ConstraintLayout, so a root of
   * another type fails there with a ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView backingTrackImageView;

  @NonNull
  public final ImageView favoriteImageView;

  @NonNull
  public final ImageView fileImageView;

  @NonNull
  public final TextView primaryTextView;

  /**
   * Declared as an ImageButton, so the view under this id must be that type for the lookup's
   * result to be used here.
   */
  @NonNull
  public final ImageButton purchaseStateImageView;

  @NonNull
  public final TextView secondaryTextView;

  /**
   * Only bind calls this, after all six lookups have succeeded.
   */
  private RecyclerviewRowItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView backingTrackImageView, @NonNull ImageView favoriteImageView,
      @NonNull ImageView fileImageView, @NonNull TextView primaryTextView,
      @NonNull ImageButton purchaseStateImageView, @NonNull TextView secondaryTextView) {
    this.rootView = rootView;
    this.backingTrackImageView = backingTrackImageView;
    this.favoriteImageView = favoriteImageView;
    this.fileImageView = fileImageView;
    this.primaryTextView = primaryTextView;
    this.purchaseStateImageView = purchaseStateImageView;
    this.secondaryTextView = secondaryTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerviewRowItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Builds a detached row with no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerviewRowItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only. The view is added below when attachToParent is true, so
    // parent must not be null in that case.
    View root = inflater.inflate(R.layout.recyclerview_row_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerviewRowItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Each id is stored before its lookup so that a break carries the missing one out of the
      // block and later lookups are skipped.
      id = R.id.backingTrackImageView;
      ImageView backingTrackImageView = ViewBindings.findChildViewById(rootView, id);
      if (backingTrackImageView == null) {
        break missingId;
      }

      id = R.id.favoriteImageView;
      ImageView favoriteImageView = ViewBindings.findChildViewById(rootView, id);
      if (favoriteImageView == null) {
        break missingId;
      }

      id = R.id.fileImageView;
      ImageView fileImageView = ViewBindings.findChildViewById(rootView, id);
      if (fileImageView == null) {
        break missingId;
      }

      id = R.id.primaryTextView;
      TextView primaryTextView = ViewBindings.findChildViewById(rootView, id);
      if (primaryTextView == null) {
        break missingId;
      }

      id = R.id.purchaseStateImageView;
      ImageButton purchaseStateImageView = ViewBindings.findChildViewById(rootView, id);
      if (purchaseStateImageView == null) {
        break missingId;
      }

      id = R.id.secondaryTextView;
      TextView secondaryTextView = ViewBindings.findChildViewById(rootView, id);
      if (secondaryTextView == null) {
        break missingId;
      }

      // Reached only when every lookup has returned a view.
      return new RecyclerviewRowItemBinding((ConstraintLayout) rootView, backingTrackImageView,
          favoriteImageView, fileImageView, primaryTextView, purchaseStateImageView,
          secondaryTextView);
    }
    // Reached only through a break; for example, a missing favorite image gives a message ending
    // in id/favoriteImageView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
