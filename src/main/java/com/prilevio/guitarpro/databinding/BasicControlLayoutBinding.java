/*
 * Binds the basic control layout, whose root is a BasicControlView, to its play and rewind select
 * buttons. inflate builds the tree from basic_control_layout and passes it to bind. bind finds
 * both buttons in order and stops with a NullPointerException that names the first one absent.
 */
package com.prilevio.guitarpro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.player.BasicControlView;
import com.prilevio.guitarpro.views.SelectButton;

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
    // Inflates with no parent and no attachment; the caller must add the returned root to a
    // container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BasicControlLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets it shape the layout params without attaching.
    // The root is added below only on request, so parent must then be non-null.
    View root = inflater.inflate(R.layout.basic_control_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BasicControlLayoutBinding bind(@NonNull View rootView) {
    // id holds the last view looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      id = R.id.playSelectButton;
      SelectButton playSelectButton = ViewBindings.findChildViewById(rootView, id);
      if (playSelectButton == null) {
        break missingId;
      }

      id = R.id.rewindSelectButton;
      SelectButton rewindSelectButton = ViewBindings.findChildViewById(rootView, id);
      if (rewindSelectButton == null) {
        break missingId;
      }

      // Throws ClassCastException when the root is not a BasicControlView, even if both buttons
      // were found.
      return new BasicControlLayoutBinding((BasicControlView) rootView, playSelectButton,
          rewindSelectButton);
    }
    // When play is found but rewind is not, id still holds R.id.rewindSelectButton here, so the
    // message names rewindSelectButton.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
