/*
 * Binds an action bar layout whose relative layout root contains one navigation bar view.
 * Inflating goes through bind, which finds that view by id, throws if it is absent, and casts the
 * root before building the immutable binding.
 */
package com.prilevio.guitarpro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.views.NavigationBar;

public final class PlayerActionBarBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final NavigationBar navigationBarOnActionBar;

  private PlayerActionBarBinding(@NonNull RelativeLayout rootView,
      @NonNull NavigationBar navigationBarOnActionBar) {
    this.rootView = rootView;
    this.navigationBarOnActionBar = navigationBarOnActionBar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlayerActionBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlayerActionBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching and attaches afterwards only on request, so a true flag with a
    // null parent fails with a NullPointerException.
    View root = inflater.inflate(R.layout.player_action_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlayerActionBarBinding bind(@NonNull View rootView) {
    // The id is recorded first, so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.navigationBarOnActionBar;
      NavigationBar navigationBarOnActionBar = ViewBindings.findChildViewById(rootView, id);
      if (navigationBarOnActionBar == null) {
        break missingId;
      }

      // The cast happens after the lookup, so a missing navigation bar is reported before any
      // wrong root type, which throws ClassCastException.
      return new PlayerActionBarBinding((RelativeLayout) rootView, navigationBarOnActionBar);
    }
    // With a single lookup, id here is always R.id.navigationBarOnActionBar, so the message always
    // names that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
