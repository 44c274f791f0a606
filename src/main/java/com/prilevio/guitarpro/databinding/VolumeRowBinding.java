/*
 * Holds typed references to the sound-off and sound-on images and the volume seek bar of the
 * volume_row layout, under a RelativeLayout root. inflate builds the tree and hands it to bind,
 * which resolves the three views by ID in order. It either returns a complete binding or throws a
 * NullPointerException naming the first missing ID.
 */
package com.prilevio.guitarpro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilevio.guitarpro.R;

public final class VolumeRowBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView soundoffImage;

  @NonNull
  public final ImageView soundonImage;

  @NonNull
  public final SeekBar volumeSeekbar;

  private VolumeRowBinding(@NonNull RelativeLayout rootView, @NonNull ImageView soundoffImage,
      @NonNull ImageView soundonImage, @NonNull SeekBar volumeSeekbar) {
    this.rootView = rootView;
    this.soundoffImage = soundoffImage;
    this.soundonImage = soundonImage;
    this.volumeSeekbar = volumeSeekbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VolumeRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @SuppressWarnings("JavadocReference")
  @NonNull
  public static VolumeRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params, but the false flag keeps the returned view the row's root
    // so bind can search it. attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.volume_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VolumeRowBinding bind(@NonNull View rootView) {
    int id;
    // id tracks the lookup in progress, so after a break it identifies the missing view. If only
    // volume_seekbar is absent, both images resolve first and the message names volume_seekbar.
    missingId: {
      id = R.id.soundoff_image;
      ImageView soundoffImage = ViewBindings.findChildViewById(rootView, id);
      if (soundoffImage == null) {
        break missingId;
      }

      id = R.id.soundon_image;
      ImageView soundonImage = ViewBindings.findChildViewById(rootView, id);
      if (soundonImage == null) {
        break missingId;
      }

      id = R.id.volume_seekbar;
      SeekBar volumeSeekbar = ViewBindings.findChildViewById(rootView, id);
      if (volumeSeekbar == null) {
        break missingId;
      }

      // A root that is not a RelativeLayout makes this cast throw ClassCastException.
      return new VolumeRowBinding((RelativeLayout) rootView, soundoffImage, soundonImage,
          volumeSeekbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
