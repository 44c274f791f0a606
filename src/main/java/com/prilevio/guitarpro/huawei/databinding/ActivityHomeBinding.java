/*
 * Binds the home screen layout to typed fields: inflate builds the view tree and passes it to
 * bind, which looks up each child by id and either returns a binding or throws naming the first
 * missing required view. The drawer and the two-pane content are looked up but allowed to be
 * absent, so callers must null-check them before use.
 */
package com.prilevio.guitarpro.huawei.databinding;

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

import com.prilevio.guitarpro.huawei.R;
import com.google.android.material.navigation.NavigationView;

public final class ActivityHomeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Null when the inflated tree contains no drawer_layout view; callers must check before use.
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
    // Inflates against parent without attaching, so parent only supplies layout params; attaching
    // happens separately below, and with attachToParent true a null parent throws at addView.
    View root = inflater.inflate(R.layout.activity_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHomeBinding bind(@NonNull View rootView) {
    // drawerLayout and twoPaneContentLayout are optional and may be null
    int id;
    // The labeled block lets each failed required lookup jump out with id still holding the
    // missing view's id, which is then turned into its resource name for the message.
    missingId: {
      id = R.id.drawer_layout;
      DrawerLayout drawerLayout = rootView.findViewById(id);

      id = R.id.nav_host_fragment;
      FragmentContainerView navHostFragment = rootView.findViewById(id);
      if (navHostFragment == null) {
        break missingId;
      }

      id = R.id.nav_view;
      NavigationView navView = rootView.findViewById(id);
      if (navView == null) {
        break missingId;
      }

      id = R.id.twoPaneContentLayout;
      ConstraintLayout twoPaneContentLayout = rootView.findViewById(id);

      // The root must itself be a LinearLayout or this cast throws ClassCastException.
      return new ActivityHomeBinding((LinearLayout) rootView, drawerLayout, navHostFragment,
          navView, twoPaneContentLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
