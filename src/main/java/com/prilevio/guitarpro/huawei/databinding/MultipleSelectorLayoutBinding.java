/*
 * Binds the multiple_selector_layout layout, whose root is a MultipleSelectorView that also serves
 * as the loopSelectorContent field. Two children, anchorImageView and loopSelectorControl, are
 * required and found by ID in bind. inflate builds the tree and goes through the same bind.
 */
package com.prilevio.guitarpro.huawei.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.prilevio.guitarpro.huawei.R;
import com.prilevio.guitarpro.huawei.notepad.views.MultipleSelectorView;
import com.prilevio.guitarpro.huawei.views.IOSImageView;
import com.prilevio.guitarpro.huawei.views.IOSLinearLayout;

public final class MultipleSelectorLayoutBinding implements ViewBinding {
  /**
   * Same object as loopSelectorContent; both refer to the root passed to bind.
   */
  @NonNull
  private final MultipleSelectorView rootView;

  @NonNull
  public final IOSImageView anchorImageView;

  /**
   * Has no ID lookup of its own; it is the root itself, cast to MultipleSelectorView.
   */
  @NonNull
  public final MultipleSelectorView loopSelectorContent;

  @NonNull
  public final IOSLinearLayout loopSelectorControl;

  /**
   * Private; bind passes the root twice, once as rootView and once as loopSelectorContent.
   */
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

  /**
   * attachToParent true requires a non-null parent for addView; otherwise the parent only supplies
   * layout parameters.
   */
  @NonNull
  public static MultipleSelectorLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.multiple_selector_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root cast sits between the two lookups. A missing anchorImageView is therefore reported
   * before any type check of the root, while a root that is not a MultipleSelectorView throws
   * ClassCastException before loopSelectorControl is searched.
   */
  @NonNull
  public static MultipleSelectorLayoutBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first missing one is reported by its ID.
    // The root view itself serves as the loop selector content.
    int id;
    missingId: {
      id = R.id.anchorImageView;
      IOSImageView anchorImageView = rootView.findViewById(id);
      if (anchorImageView == null) {
        break missingId;
      }

      MultipleSelectorView loopSelectorContent = (MultipleSelectorView) rootView;

      id = R.id.loopSelectorControl;
      IOSLinearLayout loopSelectorControl = rootView.findViewById(id);
      if (loopSelectorControl == null) {
        break missingId;
      }

      return new MultipleSelectorLayoutBinding((MultipleSelectorView) rootView, anchorImageView,
          loopSelectorContent, loopSelectorControl);
    }
    // Reached only after a break, so id is the ID of anchorImageView or loopSelectorControl,
    // whichever lookup failed first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
