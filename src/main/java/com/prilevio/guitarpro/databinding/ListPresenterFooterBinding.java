/*
 * Wraps the list_presenter_footer layout, which exposes no child views, so the binding holds only
 * its ConstraintLayout root.
 */
package com.prilevio.guitarpro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.prilevio.guitarpro.R;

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

  @NonNull
  public static ListPresenterFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and attaches by hand when asked; a true attachToParent with a null parent
    // throws NullPointerException.
    View root = inflater.inflate(R.layout.list_presenter_footer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListPresenterFooterBinding bind(@NonNull View rootView) {
    // The @NonNull annotation is not enforced at run time, so a null root is rejected here with a
    // NullPointerException carrying the parameter name.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // With no ids to check, this cast is the only way bind can fail on a non-null view: a root of
    // another type throws ClassCastException.
    return new ListPresenterFooterBinding((ConstraintLayout) rootView);
  }
}
