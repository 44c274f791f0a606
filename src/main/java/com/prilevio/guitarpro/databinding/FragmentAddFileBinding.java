/*
 * Holds the views of the add-file layout: a heading text view, and the image views, text views and
 * table rows for a from-computer choice and a from-files choice, plus two more image views. The
 * inflate overloads inflate the layout and pass its root to bind, and bind may also be given a
 * view inflated elsewhere. bind looks up the nine children by id in a fixed order and builds the
 * holder only when each one is found. Otherwise it throws a NullPointerException that names the
 * first id not found.
 */
package com.prilevio.guitarpro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilevio.guitarpro.R;

public final class FragmentAddFileBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView addFileTextView;

  /**
   * Filled from the root view itself rather than a separate child, so this is the same object as
   * rootView and what getRoot returns.
   */
  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final ImageView fromComputerImageView;

  @NonNull
  public final TableRow fromComputerTableRow;

  @NonNull
  public final TextView fromComputerTextView;

  @NonNull
  public final ImageView fromFileImageView;

  @NonNull
  public final TextView fromFileTextView;

  @NonNull
  public final TableRow fromFilesTableRow;

  @NonNull
  public final ImageView imageView4;

  @NonNull
  public final ImageView imageView5;

  private FragmentAddFileBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView addFileTextView, @NonNull ConstraintLayout constraintLayout,
      @NonNull ImageView fromComputerImageView, @NonNull TableRow fromComputerTableRow,
      @NonNull TextView fromComputerTextView, @NonNull ImageView fromFileImageView,
      @NonNull TextView fromFileTextView, @NonNull TableRow fromFilesTableRow,
      @NonNull ImageView imageView4, @NonNull ImageView imageView5) {
    this.rootView = rootView;
    this.addFileTextView = addFileTextView;
    this.constraintLayout = constraintLayout;
    this.fromComputerImageView = fromComputerImageView;
    this.fromComputerTableRow = fromComputerTableRow;
    this.fromComputerTextView = fromComputerTextView;
    this.fromFileImageView = fromFileImageView;
    this.fromFileTextView = fromFileTextView;
    this.fromFilesTableRow = fromFilesTableRow;
    this.imageView4 = imageView4;
    this.imageView5 = imageView5;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAddFileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAddFileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_add_file, parent, false);
    // The view is attached before bind runs, so if a lookup fails the exception is thrown with the
    // view already added to parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAddFileBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up so a missing view can be reported by name.
    int id;
    missingId: {
      // Lookups run in this order and stop at the first miss. For example, if addFileTextView and
      // fromComputerImageView exist but fromComputerTableRow does not, id is left at
      // R.id.fromComputerTableRow and the later views are never checked.
      id = R.id.addFileTextView;
      TextView addFileTextView = ViewBindings.findChildViewById(rootView, id);
      if (addFileTextView == null) {
        break missingId;
      }

      // The root takes the place of a lookup for constraintLayout, which is why there is no id
      // check for it. The cast throws ClassCastException if the root is not a ConstraintLayout,
      // and that happens only after addFileTextView was found.
      ConstraintLayout constraintLayout = (ConstraintLayout) rootView;

      id = R.id.fromComputerImageView;
      ImageView fromComputerImageView = ViewBindings.findChildViewById(rootView, id);
      if (fromComputerImageView == null) {
        break missingId;
      }

      id = R.id.fromComputerTableRow;
      TableRow fromComputerTableRow = ViewBindings.findChildViewById(rootView, id);
      if (fromComputerTableRow == null) {
        break missingId;
      }

      id = R.id.fromComputerTextView;
      TextView fromComputerTextView = ViewBindings.findChildViewById(rootView, id);
      if (fromComputerTextView == null) {
        break missingId;
      }

      id = R.id.fromFileImageView;
      ImageView fromFileImageView = ViewBindings.findChildViewById(rootView, id);
      if (fromFileImageView == null) {
        break missingId;
      }

      id = R.id.fromFileTextView;
      TextView fromFileTextView = ViewBindings.findChildViewById(rootView, id);
      if (fromFileTextView == null) {
        break missingId;
      }

      id = R.id.fromFilesTableRow;
      TableRow fromFilesTableRow = ViewBindings.findChildViewById(rootView, id);
      if (fromFilesTableRow == null) {
        break missingId;
      }

      id = R.id.imageView4;
      ImageView imageView4 = ViewBindings.findChildViewById(rootView, id);
      if (imageView4 == null) {
        break missingId;
      }

      id = R.id.imageView5;
      ImageView imageView5 = ViewBindings.findChildViewById(rootView, id);
      if (imageView5 == null) {
        break missingId;
      }

      return new FragmentAddFileBinding((ConstraintLayout) rootView, addFileTextView,
          constraintLayout, fromComputerImageView, fromComputerTableRow, fromComputerTextView,
          fromFileImageView, fromFileTextView, fromFilesTableRow, imageView4, imageView5);
    }
    // getResourceName turns the failing id into its full package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
