/*
 * Binds the tempoview_layout, a TempoView root holding an image, a SeekBar and a text view. bind
 * finds tempoImageView, tempoSeekBar and tempoTextView in that order and throws on the first one
 * absent. It then passes the root itself as tempoView, so the root appears twice in each binding:
 * through getRoot and through the tempoView field.
 */
package com.prilevio.guitarpro.huawei.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.prilevio.guitarpro.huawei.R;
import com.prilevio.guitarpro.huawei.views.TempoView;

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
   * Always the same object as rootView, since bind passes the root for both.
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
    // parent is used only for layout params here. Attaching is a separate addView below, so
    // attachToParent true with a null parent throws there.
    View root = inflater.inflate(R.layout.tempoview_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TempoviewLayoutBinding bind(@NonNull View rootView) {
    // id holds the first missing view's id for the error message.
    int id;
    missingId: {
      id = R.id.tempoImageView;
      ImageView tempoImageView = rootView.findViewById(id);
      if (tempoImageView == null) {
        break missingId;
      }

      id = R.id.tempoSeekBar;
      SeekBar tempoSeekBar = rootView.findViewById(id);
      if (tempoSeekBar == null) {
        break missingId;
      }

      id = R.id.tempoTextView;
      TextView tempoTextView = rootView.findViewById(id);
      if (tempoTextView == null) {
        break missingId;
      }

      // tempoView needs no lookup because it is the root. The cast throws ClassCastException when
      // the root is not a TempoView.
      TempoView tempoView = (TempoView) rootView;

      return new TempoviewLayoutBinding((TempoView) rootView, tempoImageView, tempoSeekBar,
          tempoTextView, tempoView);
    }
    // A missing image is reported before a missing SeekBar or text view, because id keeps the
    // value of the lookup that failed first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
