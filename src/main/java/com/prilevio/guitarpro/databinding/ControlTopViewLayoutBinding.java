/*
 * Binds the control top view layout, rooted in a ControlsTopView, to its countdown, loop and
 * metronome select buttons and a NavigationBar. inflate builds the tree from
 * control_top_view_layout and forwards it to bind. bind casts the root, then requires the four
 * children in order; if any is absent, binding stops with a NullPointerException naming it.
 * getRoot and controlsTopLayout both return the same root object.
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
import com.prilevio.guitarpro.views.ControlsTopView;
import com.prilevio.guitarpro.views.NavigationBar;
import com.prilevio.guitarpro.views.SelectButton;

public final class ControlTopViewLayoutBinding implements ViewBinding {
  @NonNull
  private final ControlsTopView rootView;

  /**
   * Holds the same object as rootView, so changes made through either field affect a single view.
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
      @NonNull ControlsTopView controlsTopLayout, @NonNull SelectButton countdownSelectButton,
      @NonNull SelectButton loopSelectButton, @NonNull SelectButton metronomeSelectButton,
      @NonNull NavigationBar navigationBar) {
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
    // Inflates with no parent and no attachment; the caller must add the returned root where
    // needed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ControlTopViewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent with attach set to false gives correct layout params without
    // attaching. The root is added below only on request, so parent must then be non-null.
    View root = inflater.inflate(R.layout.control_top_view_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ControlTopViewLayoutBinding bind(@NonNull View rootView) {
    // The root view is itself the controls top layout.
    ControlsTopView controlsTopLayout = (ControlsTopView) rootView;

    // id tracks the view being looked up so a break can report it. The cast above runs first, so a
    // root of the wrong type fails with ClassCastException before any missing child is reported.
    int id;
    missingId: {
      id = R.id.countdownSelectButton;
      SelectButton countdownSelectButton = ViewBindings.findChildViewById(rootView, id);
      if (countdownSelectButton == null) {
        break missingId;
      }

      id = R.id.loopSelectButton;
      SelectButton loopSelectButton = ViewBindings.findChildViewById(rootView, id);
      if (loopSelectButton == null) {
        break missingId;
      }

      id = R.id.metronomeSelectButton;
      SelectButton metronomeSelectButton = ViewBindings.findChildViewById(rootView, id);
      if (metronomeSelectButton == null) {
        break missingId;
      }

      id = R.id.navigationBar;
      NavigationBar navigationBar = ViewBindings.findChildViewById(rootView, id);
      if (navigationBar == null) {
        break missingId;
      }

      return new ControlTopViewLayoutBinding((ControlsTopView) rootView, controlsTopLayout,
          countdownSelectButton, loopSelectButton, metronomeSelectButton, navigationBar);
    }
    // For example, if all three buttons exist but navigationBar does not, id still holds
    // R.id.navigationBar here and the message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
