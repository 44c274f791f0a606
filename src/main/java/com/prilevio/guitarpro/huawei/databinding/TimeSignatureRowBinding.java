/*
 * Binds the time_signature_row layout, holding its RelativeLayout root, a SeekBar and a
 * TimeSignatureView. inflate creates the view tree and hands it to bind. bind looks up the
 * children in a fixed order and stops at the first one missing, reporting its resource name in a
 * NullPointerException.
 */
package com.prilevio.guitarpro.huawei.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.prilevio.guitarpro.huawei.R;
import com.prilevio.guitarpro.huawei.notepad.views.TimeSignatureView;

public final class TimeSignatureRowBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final SeekBar seekBarSeekbar;

  @NonNull
  public final TimeSignatureView timesigLeftView;

  private TimeSignatureRowBinding(@NonNull RelativeLayout rootView,
      @NonNull SeekBar seekBarSeekbar, @NonNull TimeSignatureView timesigLeftView) {
    this.rootView = rootView;
    this.seekBarSeekbar = seekBarSeekbar;
    this.timesigLeftView = timesigLeftView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TimeSignatureRowBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater ignores the root's layout_ attributes until the caller adds the
    // view to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TimeSignatureRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.time_signature_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TimeSignatureRowBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Lookups run seekBar_seekbar, then timesig_leftView. If both are absent, only seekBar_seekbar
    // is reported, because the first failure breaks out.
    missingId: {
      id = R.id.seekBar_seekbar;
      SeekBar seekBarSeekbar = (SeekBar) rootView.findViewById(id);
      if (seekBarSeekbar == null) {
        break missingId;
      }

      id = R.id.timesig_leftView;
      TimeSignatureView timesigLeftView = (TimeSignatureView) rootView.findViewById(id);
      if (timesigLeftView == null) {
        break missingId;
      }

      // The cast requires the passed root to be a RelativeLayout. Any other view type makes this
      // throw ClassCastException instead of the missing-view error.
      return new TimeSignatureRowBinding((RelativeLayout) rootView, seekBarSeekbar,
          timesigLeftView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
