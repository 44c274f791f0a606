/*
 * Binds a time signature row, a RelativeLayout holding a SeekBar and the app's TimeSignatureView.
 * bind looks up the bar and then the view by id, throwing with the resource name of the first
 * missing id. The inflate overloads wrap bind with inflation and optional attachment.
 */
package com.prilevio.guitarpro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.notepad.views.TimeSignatureView;

public final class TimeSignatureRowBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Uses the same seekBar_seekbar id as SeekBarRowBinding. Lookups are scoped to this row's root,
   * so both layouts can use it.
   */
  @NonNull
  public final SeekBar seekBarSeekbar;

  @NonNull
  public final TimeSignatureView timesigLeftView;

  private TimeSignatureRowBinding(@NonNull RelativeLayout rootView, @NonNull SeekBar seekBarSeekbar,
      @NonNull TimeSignatureView timesigLeftView) {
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
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TimeSignatureRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent shapes the root's layout params even when the root is not attached.
    View root = inflater.inflate(R.layout.time_signature_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TimeSignatureRowBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.seekBar_seekbar;
      SeekBar seekBarSeekbar = ViewBindings.findChildViewById(rootView, id);
      if (seekBarSeekbar == null) {
        break missingId;
      }

      id = R.id.timesig_leftView;
      // findChildViewById is generic, so the TimeSignatureView type comes from this declaration,
      // and a view of another class under that id throws ClassCastException.
      TimeSignatureView timesigLeftView = ViewBindings.findChildViewById(rootView, id);
      if (timesigLeftView == null) {
        break missingId;
      }

      return new TimeSignatureRowBinding((RelativeLayout) rootView, seekBarSeekbar,
          timesigLeftView);
    }
    // id still holds the failed lookup's id when control breaks out to here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
