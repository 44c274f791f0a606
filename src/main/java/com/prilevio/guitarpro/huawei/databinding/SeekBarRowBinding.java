/*
 * Binds seek_bar_row: a RelativeLayout root with two TextView labels and a SeekBar. bind collects
 * seekBar_label1, seekBar_label2 and seekBar_seekbar in that order, and returns only once all
 * three are found. The first absent view ends the search and is named in a NullPointerException.
 */
package com.prilevio.guitarpro.huawei.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.prilevio.guitarpro.huawei.R;

public final class SeekBarRowBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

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
    // Not attached during inflation. With attachToParent true the root is added to parent below,
    // and a null parent there throws.
    View root = inflater.inflate(R.layout.seek_bar_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SeekBarRowBinding bind(@NonNull View rootView) {
    // id holds the first missing view's id for the error message.
    int id;
    missingId: {
      id = R.id.seekBar_label1;
      TextView seekBarLabel1 = rootView.findViewById(id);
      if (seekBarLabel1 == null) {
        break missingId;
      }

      // Reached only when seekBar_label1 was found. id now holds this lookup's id, so a failure
      // here names seekBar_label2.
      id = R.id.seekBar_label2;
      TextView seekBarLabel2 = rootView.findViewById(id);
      if (seekBarLabel2 == null) {
        break missingId;
      }

      id = R.id.seekBar_seekbar;
      SeekBar seekBarSeekbar = rootView.findViewById(id);
      if (seekBarSeekbar == null) {
        break missingId;
      }

      return new SeekBarRowBinding((RelativeLayout) rootView, seekBarLabel1, seekBarLabel2,
          seekBarSeekbar);
    }
    // The labeled block falls through to here only by break, since its success path returns.
    // getResourceName gives a package:id/name string, for example one ending in id/seekBar_seekbar
    // when only the SeekBar is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
