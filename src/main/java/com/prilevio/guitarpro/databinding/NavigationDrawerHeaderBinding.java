/*
 * Inflates or wraps navigation_drawer_header and exposes only its root, a ConstraintLayout; no
 * child views are bound, so bind has no missing-id path.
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

public final class NavigationDrawerHeaderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private NavigationDrawerHeaderBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NavigationDrawerHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NavigationDrawerHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent provides layout params only; attachToParent true requires a non-null parent,
    // since addView is called on it.
    View root = inflater.inflate(R.layout.navigation_drawer_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NavigationDrawerHeaderBinding bind(@NonNull View rootView) {
    // With no children to look up, this is the only validation: a null root fails here with the
    // message rootView instead of yielding a binding whose getRoot returns null, since casting
    // null does not throw.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new NavigationDrawerHeaderBinding((ConstraintLayout) rootView);
  }
}
