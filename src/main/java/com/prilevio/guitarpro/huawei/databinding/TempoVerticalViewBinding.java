/*
 * Binds the tempo_vertical_view layout, whose root is a TempoView holding a SeekBar, tempoSeekBar.
 * bind finds the SeekBar, casts the root to TempoView, and throws if the SeekBar is missing.
 */
package com.prilevio.guitarpro.huawei.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.prilevio.guitarpro.huawei.R;
import com.prilevio.guitarpro.huawei.views.TempoView;

public final class TempoVerticalViewBinding implements ViewBinding {
  @NonNull
  private final TempoView rootView;

  /**
   * TempoviewLayoutBinding looks up this same R.id.tempoSeekBar in its own layout.
   */
  @NonNull
  public final SeekBar tempoSeekBar;

  private TempoVerticalViewBinding(@NonNull TempoView rootView, @NonNull SeekBar tempoSeekBar) {
    this.rootView = rootView;
    this.tempoSeekBar = tempoSeekBar;
  }

  @Override
  @NonNull
  public TempoView getRoot() {
    return rootView;
  }

  @NonNull
  public static TempoVerticalViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TempoVerticalViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated against parent without attaching, then added only when attachToParent
    // is true. That case needs a non-null parent.
    View root = inflater.inflate(R.layout.tempo_vertical_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TempoVerticalViewBinding bind(@NonNull View rootView) {
    // id holds the missing view's id for the error message.
    int id;
    missingId: {
      id = R.id.tempoSeekBar;
      SeekBar tempoSeekBar = rootView.findViewById(id);
      if (tempoSeekBar == null) {
        break missingId;
      }

      // The root must be a TempoView. Any other root type throws ClassCastException, even when the
      // SeekBar was found.
      return new TempoVerticalViewBinding((TempoView) rootView, tempoSeekBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
