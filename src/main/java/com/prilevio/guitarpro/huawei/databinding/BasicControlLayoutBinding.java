/*
 * Binds the basic control layout, whose root is a BasicControlView, to its play and rewind
 * SelectButtons. inflate creates the tree and hands it to bind; bind requires both buttons and
 * throws a NullPointerException naming the first one missing.
 */
package com.prilevio.guitarpro.huawei.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.prilevio.guitarpro.huawei.R;
import com.prilevio.guitarpro.huawei.player.BasicControlView;
import com.prilevio.guitarpro.huawei.views.SelectButton;

public final class BasicControlLayoutBinding implements ViewBinding {
  @NonNull
  private final BasicControlView rootView;

  @NonNull
  public final SelectButton playSelectButton;

  @NonNull
  public final SelectButton rewindSelectButton;

  private BasicControlLayoutBinding(@NonNull BasicControlView rootView,
      @NonNull SelectButton playSelectButton, @NonNull SelectButton rewindSelectButton) {
    this.rootView = rootView;
    this.playSelectButton = playSelectButton;
    this.rewindSelectButton = rewindSelectButton;
  }

  @Override
  @NonNull
  public BasicControlView getRoot() {
    return rootView;
  }

  @NonNull
  public static BasicControlLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BasicControlLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent only supplies layout params; attaching happens explicitly afterwards, so a
    // null parent with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.basic_control_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BasicControlLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run play before rewind, so when both buttons are missing the error names
    // playSelectButton.
    missingId: {
      id = R.id.playSelectButton;
      SelectButton playSelectButton = rootView.findViewById(id);
      if (playSelectButton == null) {
        break missingId;
      }

      id = R.id.rewindSelectButton;
      SelectButton rewindSelectButton = rootView.findViewById(id);
      if (rewindSelectButton == null) {
        break missingId;
      }

      // Throws ClassCastException instead of the missing-view error if the root is not a
      // BasicControlView.
      return new BasicControlLayoutBinding((BasicControlView) rootView, playSelectButton,
          rewindSelectButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
