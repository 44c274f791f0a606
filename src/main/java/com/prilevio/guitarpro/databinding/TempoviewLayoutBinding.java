/*
 * Binds the tempo view layout, a TempoView root with an image, a seek bar and a text view. bind
 * looks the three children up in that order and throws a NullPointerException naming the first
 * missing one. It then stores the root twice, once as rootView and once as the public tempoView
 * field.
 */
package com.prilevio.guitarpro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.views.TempoView;

public final class TempoviewLayoutBinding implements ViewBinding {
  @NonNull
  private final TempoView rootView;

  @NonNull
  public final ImageView tempoImageView;

  @NonNull
  public final SeekBar tempoSeekBar;

  @NonNull
  public final TextView tempoTextView;

  /**
   * Holds the same object as rootView, taken from the root itself rather than by a child lookup.
   */
  @NonNull
  public final TempoView tempoView;

  private TempoviewLayoutBinding(@NonNull TempoView rootView, @NonNull ImageView tempoImageView,
      @NonNull SeekBar tempoSeekBar, @NonNull TextView tempoTextView,
      @NonNull TempoView tempoView) {
    this.rootView = rootView;
    this.tempoImageView = tempoImageView;
    this.tempoSeekBar = tempoSeekBar;
    this.tempoTextView = tempoTextView;
    this.tempoView = tempoView;
  }

  @Override
  @NonNull
  public TempoView getRoot() {
    return rootView;
  }

  @NonNull
  public static TempoviewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TempoviewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.tempoview_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TempoviewLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.tempoImageView;
      ImageView tempoImageView = ViewBindings.findChildViewById(rootView, id);
      if (tempoImageView == null) {
        break missingId;
      }

      // Shares its id with TempoVerticalViewBinding, which does no harm because each lookup stays
      // inside the given root.
      id = R.id.tempoSeekBar;
      SeekBar tempoSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (tempoSeekBar == null) {
        break missingId;
      }

      id = R.id.tempoTextView;
      TextView tempoTextView = ViewBindings.findChildViewById(rootView, id);
      if (tempoTextView == null) {
        break missingId;
      }

      // No lookup or null check is needed because the passed root is this view. A root that is not
      // a TempoView throws ClassCastException here.
      TempoView tempoView = (TempoView) rootView;

      return new TempoviewLayoutBinding((TempoView) rootView, tempoImageView, tempoSeekBar,
          tempoTextView, tempoView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
