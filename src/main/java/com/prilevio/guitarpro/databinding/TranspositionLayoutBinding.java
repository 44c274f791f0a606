/*
 * Holds typed references to the label and seek bar of the transposition_layout, whose root is a
 * ConstraintLayout. Callers either inflate the layout, which then goes through bind, or hand an
 * existing root to bind directly. bind resolves both children by ID and fails fast with a
 * NullPointerException if either one is absent.
 */
package com.prilevio.guitarpro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilevio.guitarpro.R;

public final class TranspositionLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView seekBarLabel;

  @NonNull
  public final SeekBar seekBarSeekbar;

  private TranspositionLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView seekBarLabel, @NonNull SeekBar seekBarSeekbar) {
    this.rootView = rootView;
    this.seekBarLabel = seekBarLabel;
    this.seekBarSeekbar = seekBarSeekbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TranspositionLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @SuppressWarnings("JavadocReference")
  @NonNull
  public static TranspositionLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only for layout params. The false flag keeps the return value the
    // inflated root rather than the parent, and the explicit addView below does the attaching when
    // asked.
    View root = inflater.inflate(R.layout.transposition_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TranspositionLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in order, label first, so if both views are absent the exception names
    // seekBar_label.
    missingId: {
      id = R.id.seekBar_label;
      TextView seekBarLabel = ViewBindings.findChildViewById(rootView, id);
      if (seekBarLabel == null) {
        break missingId;
      }

      id = R.id.seekBar_seekbar;
      SeekBar seekBarSeekbar = ViewBindings.findChildViewById(rootView, id);
      if (seekBarSeekbar == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout.
      return new TranspositionLayoutBinding((ConstraintLayout) rootView, seekBarLabel,
          seekBarSeekbar);
    }
    // getResourceName turns the int ID into its resource name, so the message is readable instead
    // of showing a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
