/*
 * Binds the list_presenter_footer layout, whose ConstraintLayout root has no child views to look
 * up, so the binding holds only the root.
 */
package com.prilevio.guitarpro.huawei.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.prilevio.guitarpro.huawei.R;

import java.util.Objects;

public final class ListPresenterFooterBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private ListPresenterFooterBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListPresenterFooterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true needs a non-null parent for addView; the parent otherwise only supplies
   * layout parameters.
   */
  @NonNull
  public static ListPresenterFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.list_presenter_footer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * No ID lookup happens here: a null root throws NullPointerException with the message
   * "rootView", and a root that is not a ConstraintLayout throws ClassCastException.
   */
  @NonNull
  public static ListPresenterFooterBinding bind(@NonNull View rootView) {
    Objects.requireNonNull(rootView, "rootView");

    return new ListPresenterFooterBinding((ConstraintLayout) rootView);
  }
}
