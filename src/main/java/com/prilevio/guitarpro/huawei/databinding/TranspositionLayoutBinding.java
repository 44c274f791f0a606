/*
 * Binds transposition_layout, whose ConstraintLayout root holds a TextView and a SeekBar exposed
 * as final public fields. inflate builds the tree from the layout resource and passes it to bind.
 * bind checks seekBar_label, then seekBar_seekbar, and throws a NullPointerException naming
 * whichever is missing first. The binding keeps no other state, so each call returns a new
 * instance over the given views.
 */
package com.prilevio.guitarpro.huawei.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.prilevio.guitarpro.huawei.R;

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
    // Returns the same root passed to bind. After inflate, this is the freshly inflated tree,
    // which the caller must add to a parent unless attachToParent was true.
    return rootView;
  }

  @NonNull
  public static TranspositionLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TranspositionLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.transposition_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TranspositionLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.seekBar_label;
      TextView seekBarLabel = (TextView) rootView.findViewById(id);
      if (seekBarLabel == null) {
        break missingId;
      }

      id = R.id.seekBar_seekbar;
      SeekBar seekBarSeekbar = (SeekBar) rootView.findViewById(id);
      if (seekBarSeekbar == null) {
        break missingId;
      }

      // The cast requires a ConstraintLayout root. Passing another view type to bind fails with
      // ClassCastException after both lookups succeed.
      return new TranspositionLayoutBinding((ConstraintLayout) rootView, seekBarLabel,
          seekBarSeekbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
