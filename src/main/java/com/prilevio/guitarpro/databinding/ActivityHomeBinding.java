/*
 * Binds the home activity layout's views to typed fields. inflate builds the view tree from
 * activity_home and hands it to bind. bind looks up the navigation host and navigation view as
 * required children, and the drawer and two-pane layouts as optional ones, then wraps them
 * together with the root. A missing required view stops binding with a NullPointerException that
 * names its resource.
 */
package com.prilevio.guitarpro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilevio.guitarpro.R;
import com.google.android.material.navigation.NavigationView;

public final class ActivityHomeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Holds null when the bound tree has no drawer_layout child, so callers must check it before
   * use; twoPaneContentLayout follows the same rule.
   */
  @Nullable
  public final DrawerLayout drawerLayout;

  @NonNull
  public final FragmentContainerView navHostFragment;

  @NonNull
  public final NavigationView navView;

  @Nullable
  public final ConstraintLayout twoPaneContentLayout;

  private ActivityHomeBinding(@NonNull LinearLayout rootView, @Nullable DrawerLayout drawerLayout,
      @NonNull FragmentContainerView navHostFragment, @NonNull NavigationView navView,
      @Nullable ConstraintLayout twoPaneContentLayout) {
    this.rootView = rootView;
    this.drawerLayout = drawerLayout;
    this.navHostFragment = navHostFragment;
    this.navView = navView;
    this.twoPaneContentLayout = twoPaneContentLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false lets parent supply layout params without attaching the
    // view. The root is added below only on request, so parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.activity_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHomeBinding bind(@NonNull View rootView) {
    // id holds the last required view looked up, so a missing one can be reported by name.
    // The drawer and two-pane layouts are optional and may be null.
    int id;
    missingId: {
      DrawerLayout drawerLayout = ViewBindings.findChildViewById(rootView, R.id.drawer_layout);

      id = R.id.nav_host_fragment;
      FragmentContainerView navHostFragment = ViewBindings.findChildViewById(rootView, id);
      if (navHostFragment == null) {
        break missingId;
      }

      id = R.id.nav_view;
      NavigationView navView = ViewBindings.findChildViewById(rootView, id);
      if (navView == null) {
        break missingId;
      }

      ConstraintLayout twoPaneContentLayout = ViewBindings.findChildViewById(rootView,
          R.id.twoPaneContentLayout);

      // The cast throws ClassCastException if the root view is not a LinearLayout, even when every
      // required child was found.
      return new ActivityHomeBinding((LinearLayout) rootView, drawerLayout, navHostFragment,
          navView, twoPaneContentLayout);
    }
    // Reached only through a break, so id holds the first required view found missing; for
    // example, a present nav host with an absent nav_view reports nav_view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
