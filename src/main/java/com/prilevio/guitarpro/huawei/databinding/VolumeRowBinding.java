/*
 * Binds volume_row: a RelativeLayout root holding two ImageViews and a SeekBar. inflate builds the
 * view tree from the layout resource, optionally adds it to a parent, and hands it to bind. bind
 * resolves soundoff_image, soundon_image and volume_seekbar in that order and throws a
 * NullPointerException naming the first one not found.
 */
package com.prilevio.guitarpro.huawei.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.prilevio.guitarpro.huawei.R;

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

  @NonNull
  public static VolumeRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.volume_row, parent, false);
    if (attachToParent) {
      // Adding here, after inflating with attach set to false, keeps root pointing at the row
      // rather than at parent, which is what bind needs.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VolumeRowBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.soundoff_image;
      ImageView soundoffImage = (ImageView) rootView.findViewById(id);
      if (soundoffImage == null) {
        break missingId;
      }

      id = R.id.soundon_image;
      ImageView soundonImage = (ImageView) rootView.findViewById(id);
      if (soundonImage == null) {
        break missingId;
      }

      // Checked last, so a missing seek bar is reported only when both image views were found.
      id = R.id.volume_seekbar;
      SeekBar volumeSeekbar = (SeekBar) rootView.findViewById(id);
      if (volumeSeekbar == null) {
        break missingId;
      }

      return new VolumeRowBinding((RelativeLayout) rootView, soundoffImage, soundonImage,
          volumeSeekbar);
    }
    // id still holds the resource id of the lookup that returned null, and concat appends its full
    // resource name to the fixed message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
