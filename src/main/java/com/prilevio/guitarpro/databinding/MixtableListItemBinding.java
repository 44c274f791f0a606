/*
 * Inflates or wraps the mixtable_list_item layout and holds typed references to its six image
 * views, two text views and volume seek bar, so callers need no id lookups of their own. Both
 * inflate overloads end in bind, which looks up every child by id and builds the instance only
 * when all are present; otherwise it throws before any object exists. The fields are final and set
 * once in the private constructor, so a binding always points at the views of the one tree it was
 * built from.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilevio.guitarpro.R;

public final class MixtableListItemBinding implements ViewBinding {
  /**
   * Root of the inflated tree, kept private and exposed only through getRoot; bind casts it to
   * ConstraintLayout, so the layout's top element must be one.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView muteTrackImageView;

  @NonNull
  public final ImageView soloTrackImageView;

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
   * Private so instances come only from bind, which has already checked every view argument for
   * null.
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
   * Shorthand for inflating with no parent: the view gets no layout params from a container and is
   * not attached anywhere.
   */
  @NonNull
  public static MixtableListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MixtableListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater use the parent's layout params while leaving
    // attachment to the explicit addView below; attachToParent true therefore requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.mixtable_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MixtableListItemBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error below.
    int id;
    // Lookups run in field order and stop at the first absent view, so if both soundOnImageView
    // and trackTextView are missing the error names only soundOnImageView.
    missingId: {
      id = R.id.muteTrackImageView;
      ImageView muteTrackImageView = ViewBindings.findChildViewById(rootView, id);
      if (muteTrackImageView == null) {
        break missingId;
      }

      id = R.id.soloTrackImageView;
      ImageView soloTrackImageView = ViewBindings.findChildViewById(rootView, id);
      if (soloTrackImageView == null) {
        break missingId;
      }

      id = R.id.soundOffImageView;
      ImageView soundOffImageView = ViewBindings.findChildViewById(rootView, id);
      if (soundOffImageView == null) {
        break missingId;
      }

      id = R.id.soundOnImageView;
      ImageView soundOnImageView = ViewBindings.findChildViewById(rootView, id);
      if (soundOnImageView == null) {
        break missingId;
      }

      id = R.id.soundbankSelectImageView;
      ImageView soundbankSelectImageView = ViewBindings.findChildViewById(rootView, id);
      if (soundbankSelectImageView == null) {
        break missingId;
      }

      id = R.id.soundbankTextView;
      TextView soundbankTextView = ViewBindings.findChildViewById(rootView, id);
      if (soundbankTextView == null) {
        break missingId;
      }

      id = R.id.trackCheckImageView;
      ImageView trackCheckImageView = ViewBindings.findChildViewById(rootView, id);
      if (trackCheckImageView == null) {
        break missingId;
      }

      id = R.id.trackTextView;
      TextView trackTextView = ViewBindings.findChildViewById(rootView, id);
      if (trackTextView == null) {
        break missingId;
      }

      id = R.id.trackVolumeSeekBar;
      SeekBar trackVolumeSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (trackVolumeSeekBar == null) {
        break missingId;
      }

      // Reached only when all nine lookups succeeded; the cast throws ClassCastException if the
      // root is not a ConstraintLayout.
      return new MixtableListItemBinding((ConstraintLayout) rootView, muteTrackImageView,
          soloTrackImageView, soundOffImageView, soundOnImageView, soundbankSelectImageView,
          soundbankTextView, trackCheckImageView, trackTextView, trackVolumeSeekBar);
    }
    // getResourceName turns the numeric id into its full package:type/name form, such as
    // com.prilevio.guitarpro:id/trackTextView, for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
