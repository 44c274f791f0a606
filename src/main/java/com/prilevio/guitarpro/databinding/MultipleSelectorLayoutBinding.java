/*
 * Inflates or wraps multiple_selector_layout, whose top element is itself a MultipleSelectorView,
 * and exposes an anchor image view and a control container found by id. bind checks those two
 * children and throws with the missing id if either is absent. The content field is not looked up
 * at all: it is the root itself.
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
import com.prilevio.guitarpro.notepad.views.MultipleSelectorView;
import com.prilevio.guitarpro.views.IOSImageView;
import com.prilevio.guitarpro.views.IOSLinearLayout;

public final class MultipleSelectorLayoutBinding implements ViewBinding {
  @NonNull
  private final MultipleSelectorView rootView;

  @NonNull
  public final IOSImageView anchorImageView;

  /**
   * Same object as rootView: bind assigns the cast root here, so this field and getRoot return one
   * view.
   */
  @NonNull
  public final MultipleSelectorView loopSelectorContent;

  @NonNull
  public final IOSLinearLayout loopSelectorControl;

  private MultipleSelectorLayoutBinding(@NonNull MultipleSelectorView rootView,
      @NonNull IOSImageView anchorImageView, @NonNull MultipleSelectorView loopSelectorContent,
      @NonNull IOSLinearLayout loopSelectorControl) {
    this.rootView = rootView;
    this.anchorImageView = anchorImageView;
    this.loopSelectorContent = loopSelectorContent;
    this.loopSelectorControl = loopSelectorControl;
  }

  @Override
  @NonNull
  public MultipleSelectorView getRoot() {
    return rootView;
  }

  @NonNull
  public static MultipleSelectorLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MultipleSelectorLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; attaching happens below and needs a non-null parent.
    View root = inflater.inflate(R.layout.multiple_selector_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MultipleSelectorLayoutBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error below.
    int id;
    missingId: {
      id = R.id.anchorImageView;
      IOSImageView anchorImageView = ViewBindings.findChildViewById(rootView, id);
      if (anchorImageView == null) {
        break missingId;
      }

      // Needs no lookup and cannot take the missing-id path; a root of any other type throws
      // ClassCastException here, before loopSelectorControl is checked.
      MultipleSelectorView loopSelectorContent = (MultipleSelectorView) rootView;

      id = R.id.loopSelectorControl;
      IOSLinearLayout loopSelectorControl = ViewBindings.findChildViewById(rootView, id);
      if (loopSelectorControl == null) {
        break missingId;
      }

      return new MultipleSelectorLayoutBinding((MultipleSelectorView) rootView, anchorImageView,
          loopSelectorContent, loopSelectorControl);
    }
    // Reached only after a break, with id naming whichever of anchorImageView or
    // loopSelectorControl was absent first; the anchor is checked first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
