/*
 * Binds the top controls layout to typed fields: the root ControlsTopView, its countdown, loop and
 * metronome SelectButtons and a NavigationBar. inflate builds the tree and passes it to bind,
 * which takes the root itself as controlsTopLayout and then requires each child in turn, throwing
 * a NullPointerException that names the first missing one.
 */
package com.prilevio.guitarpro.huawei.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.prilevio.guitarpro.huawei.R;
import com.prilevio.guitarpro.huawei.views.ControlsTopView;
import com.prilevio.guitarpro.huawei.views.NavigationBar;
import com.prilevio.guitarpro.huawei.views.SelectButton;

public final class ControlTopViewLayoutBinding implements ViewBinding {
  @NonNull
  private final ControlsTopView rootView;

  /**
   * Always the same object as rootView, since bind takes it from the root rather than from a child
   * lookup.
   */
  @NonNull
  public final ControlsTopView controlsTopLayout;

  @NonNull
  public final SelectButton countdownSelectButton;

  @NonNull
  public final SelectButton loopSelectButton;

  @NonNull
  public final SelectButton metronomeSelectButton;

  @NonNull
  public final NavigationBar navigationBar;

  private ControlTopViewLayoutBinding(@NonNull ControlsTopView rootView,
      @NonNull ControlsTopView controlsTopLayout,
      @NonNull SelectButton countdownSelectButton, @NonNull SelectButton loopSelectButton,
      @NonNull SelectButton metronomeSelectButton, @NonNull NavigationBar navigationBar) {
    this.rootView = rootView;
    this.controlsTopLayout = controlsTopLayout;
    this.countdownSelectButton = countdownSelectButton;
    this.loopSelectButton = loopSelectButton;
    this.metronomeSelectButton = metronomeSelectButton;
    this.navigationBar = navigationBar;
  }

  @Override
  @NonNull
  public ControlsTopView getRoot() {
    return rootView;
  }

  @NonNull
  public static ControlTopViewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ControlTopViewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent only supplies layout params; the explicit addView below attaches, and with
    // attachToParent true a null parent fails there.
    View root = inflater.inflate(R.layout.control_top_view_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ControlTopViewLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // No lookup here: the root view itself is used, and a root of another type throws
      // ClassCastException before any button is checked.
      ControlsTopView controlsTopLayout = (ControlsTopView) rootView;

      id = R.id.countdownSelectButton;
      SelectButton countdownSelectButton = rootView.findViewById(id);
      if (countdownSelectButton == null) {
        break missingId;
      }

      id = R.id.loopSelectButton;
      SelectButton loopSelectButton = rootView.findViewById(id);
      if (loopSelectButton == null) {
        break missingId;
      }

      id = R.id.metronomeSelectButton;
      SelectButton metronomeSelectButton = rootView.findViewById(id);
      if (metronomeSelectButton == null) {
        break missingId;
      }

      id = R.id.navigationBar;
      NavigationBar navigationBar = rootView.findViewById(id);
      if (navigationBar == null) {
        break missingId;
      }

      return new ControlTopViewLayoutBinding((ControlsTopView) rootView, controlsTopLayout,
          countdownSelectButton, loopSelectButton, metronomeSelectButton, navigationBar);
    }
    // id holds the last attempted lookup, so if the loop and metronome buttons are both missing
    // the message names loopSelectButton.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
