/*
 * Binds the mixtable_list_item layout: a ConstraintLayout root with nine required children, six
 * ImageViews, two TextViews and a SeekBar. inflate builds the tree from the resource and passes it
 * to bind, and bind can also wrap a tree created elsewhere. Every child is found once in bind and
 * kept in a final field, so code holding the binding reads the views without repeated lookups.
 * Construction either yields all nine views or throws, never a partly filled binding.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.prilevio.guitarpro.huawei.R;

public final class MixtableListItemBinding implements ViewBinding {
  /**
   * Private root, exposed through getRoot typed as ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView muteTrackImageView;

  @NonNull
  public final ImageView soloTrackImageView;

  /**
   * soundOffImageView and soundOnImageView are separate views under two IDs, and both must exist
   * in the layout.
   */
  @NonNull
  public final ImageView soundOffImageView;

  @NonNull
  public final ImageView soundOnImageView;

  @NonNull
  public final ImageView soundbankSelectImageView;

  @NonNull
  public final TextView soundbankTextView;

  @NonNull
  public final ImageView trackCheckImageView;

  @NonNull
  public final TextView trackTextView;

  @NonNull
  public final SeekBar trackVolumeSeekBar;

  /**
   * Private; reached only from bind after all nine lookups succeed.
   */
  private MixtableListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView muteTrackImageView, @NonNull ImageView soloTrackImageView,
      @NonNull ImageView soundOffImageView, @NonNull ImageView soundOnImageView,
      @NonNull ImageView soundbankSelectImageView, @NonNull TextView soundbankTextView,
      @NonNull ImageView trackCheckImageView, @NonNull TextView trackTextView,
      @NonNull SeekBar trackVolumeSeekBar) {
    this.rootView = rootView;
    this.muteTrackImageView = muteTrackImageView;
    this.soloTrackImageView = soloTrackImageView;
    this.soundOffImageView = soundOffImageView;
    this.soundOnImageView = soundOnImageView;
    this.soundbankSelectImageView = soundbankSelectImageView;
    this.soundbankTextView = soundbankTextView;
    this.trackCheckImageView = trackCheckImageView;
    this.trackTextView = trackTextView;
    this.trackVolumeSeekBar = trackVolumeSeekBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Creates the tree with no parent, so the root is detached and has no parent layout parameters.
   */
  @NonNull
  public static MixtableListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflation uses attachToRoot false, so a given parent only supplies layout parameters.
   * attachToParent true then calls addView, which requires parent to be non-null.
   */
  @NonNull
  public static MixtableListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.mixtable_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks the nine IDs in field order, muteTrackImageView first and trackVolumeSeekBar last. For
   * example, if soundbankTextView is the only missing view, five lookups succeed, the sixth
   * returns null, the break skips the constructor and the exception names soundbankTextView. A
   * view present under an ID but of another type throws ClassCastException at its assignment, as
   * does a root that is not a ConstraintLayout.
   */
  @NonNull
  public static MixtableListItemBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.muteTrackImageView;
      ImageView muteTrackImageView = rootView.findViewById(id);
      if (muteTrackImageView == null) {
        break missingId;
      }

      id = R.id.soloTrackImageView;
      ImageView soloTrackImageView = rootView.findViewById(id);
      if (soloTrackImageView == null) {
        break missingId;
      }

      id = R.id.soundOffImageView;
      ImageView soundOffImageView = rootView.findViewById(id);
      if (soundOffImageView == null) {
        break missingId;
      }

      id = R.id.soundOnImageView;
      ImageView soundOnImageView = rootView.findViewById(id);
      if (soundOnImageView == null) {
        break missingId;
      }

      id = R.id.soundbankSelectImageView;
      ImageView soundbankSelectImageView = rootView.findViewById(id);
      if (soundbankSelectImageView == null) {
        break missingId;
      }

      id = R.id.soundbankTextView;
      TextView soundbankTextView = rootView.findViewById(id);
      if (soundbankTextView == null) {
        break missingId;
      }

      id = R.id.trackCheckImageView;
      ImageView trackCheckImageView = rootView.findViewById(id);
      if (trackCheckImageView == null) {
        break missingId;
      }

      id = R.id.trackTextView;
      TextView trackTextView = rootView.findViewById(id);
      if (trackTextView == null) {
        break missingId;
      }

      id = R.id.trackVolumeSeekBar;
      SeekBar trackVolumeSeekBar = rootView.findViewById(id);
      if (trackVolumeSeekBar == null) {
        break missingId;
      }

      return new MixtableListItemBinding((ConstraintLayout) rootView, muteTrackImageView,
          soloTrackImageView, soundOffImageView, soundOnImageView, soundbankSelectImageView,
          soundbankTextView, trackCheckImageView, trackTextView, trackVolumeSeekBar);
    }
    // Only reached by a break, so id holds the first ID that had no view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
