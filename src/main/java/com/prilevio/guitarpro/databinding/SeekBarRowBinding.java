/*
 * Binds a seek bar row, a RelativeLayout holding two text labels and a SeekBar. Callers get it
 * through inflate or by wrapping an existing view with bind, which finds each child by id in turn
 * and throws if any is absent. The SeekBar id is shared with TimeSignatureRowBinding, and each
 * lookup is confined to its own root, so both layouts can use it.
 */
package com.prilevio.guitarpro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilevio.guitarpro.R;

public final class SeekBarRowBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The two labels are told apart only by their ids, seekBar_label1 and seekBar_label2.
   */
  @NonNull
  public final TextView seekBarLabel1;

  @NonNull
  public final TextView seekBarLabel2;

  @NonNull
  public final SeekBar seekBarSeekbar;

  private SeekBarRowBinding(@NonNull RelativeLayout rootView, @NonNull TextView seekBarLabel1,
      @NonNull TextView seekBarLabel2, @NonNull SeekBar seekBarSeekbar) {
    this.rootView = rootView;
    this.seekBarLabel1 = seekBarLabel1;
    this.seekBarLabel2 = seekBarLabel2;
    this.seekBarSeekbar = seekBarSeekbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SeekBarRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SeekBarRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.seek_bar_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SeekBarRowBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Each id is recorded before its lookup, so if seekBar_label2 is absent the thrown message
      // names it and not label1.
      id = R.id.seekBar_label1;
      TextView seekBarLabel1 = ViewBindings.findChildViewById(rootView, id);
      if (seekBarLabel1 == null) {
        break missingId;
      }

      id = R.id.seekBar_label2;
      TextView seekBarLabel2 = ViewBindings.findChildViewById(rootView, id);
      if (seekBarLabel2 == null) {
        break missingId;
      }

      id = R.id.seekBar_seekbar;
      SeekBar seekBarSeekbar = ViewBindings.findChildViewById(rootView, id);
      if (seekBarSeekbar == null) {
        break missingId;
      }

      // The cast fails with ClassCastException if bind is given a view that is not a
      // RelativeLayout.
      return new SeekBarRowBinding((RelativeLayout) rootView, seekBarLabel1, seekBarLabel2,
          seekBarSeekbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
