/*
 * Binds the player_action_bar layout, whose RelativeLayout root holds a single required
 * NavigationBar. Both inflate overloads end in bind, which is also the entry point for a view
 * inflated elsewhere.
 */
package com.prilevio.guitarpro.huawei.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.prilevio.guitarpro.huawei.R;
import com.prilevio.guitarpro.huawei.views.NavigationBar;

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
    // attachToRoot is always false here. The view is added to parent only when attachToParent is
    // set, and parent must then be non-null.
    View root = inflater.inflate(R.layout.player_action_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlayerActionBarBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.navigationBarOnActionBar;
      // findViewById also matches the root itself and casts to the declared type, so a view with
      // this id but of another class fails with ClassCastException.
      NavigationBar navigationBarOnActionBar = rootView.findViewById(id);
      if (navigationBarOnActionBar == null) {
        break missingId;
      }

      return new PlayerActionBarBinding((RelativeLayout) rootView, navigationBarOnActionBar);
    }
    // This is reached only when the lookup above returned null, and the resource name of that id
    // goes into the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
