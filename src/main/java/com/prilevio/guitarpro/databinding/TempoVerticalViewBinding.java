/*
 * Binds the vertical tempo layout, whose root is the app's TempoView and whose one looked-up child
 * is a SeekBar. bind finds the bar by id below the root and throws if it is absent, and both
 * inflate overloads route through bind.
 */
package com.prilevio.guitarpro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.views.TempoView;

public final class TempoVerticalViewBinding implements ViewBinding {
  /**
   * Typed as TempoView, so getRoot hands callers that class directly without a cast.
   */
  @NonNull
  private final TempoView rootView;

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
    View root = inflater.inflate(R.layout.tempo_vertical_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TempoVerticalViewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.tempoSeekBar;
      // Shares the tempoSeekBar id with TempoviewLayoutBinding. The search stays within this root,
      // so the two do not clash.
      SeekBar tempoSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (tempoSeekBar == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a TempoView.
      return new TempoVerticalViewBinding((TempoView) rootView, tempoSeekBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
