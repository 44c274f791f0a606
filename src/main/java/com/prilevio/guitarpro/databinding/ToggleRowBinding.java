/*
 * Holds typed references to the label and checkbox inside the toggle_row layout, whose root is a
 * RelativeLayout. Both inflate overloads build the view tree and pass it to bind, which looks up
 * each child by ID and returns the binding, or throws a NullPointerException naming the first ID
 * it cannot find.
 */
package com.prilevio.guitarpro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilevio.guitarpro.R;

public final class ToggleRowBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView labelSettings;

  @NonNull
  public final CheckBox toggleSettings;

  private ToggleRowBinding(@NonNull RelativeLayout rootView, @NonNull TextView labelSettings,
      @NonNull CheckBox toggleSettings) {
    this.rootView = rootView;
    this.labelSettings = labelSettings;
    this.toggleSettings = toggleSettings;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ToggleRowBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout's root gets no layout params from a container and is returned
    // unattached.
    return inflate(inflater, null, false);
  }

  @SuppressWarnings("JavadocReference")
  @NonNull
  public static ToggleRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the parent supply layout params while inflate still returns
    // the layout's own root, which bind needs. attachToParent true with a null parent fails at
    // addView.
    View root = inflater.inflate(R.layout.toggle_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToggleRowBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so a break leaves id holding the ID that was not found, and
    // the code after the block reports that ID.
    missingId: {
      id = R.id.label_settings;
      TextView labelSettings = ViewBindings.findChildViewById(rootView, id);
      if (labelSettings == null) {
        break missingId;
      }

      id = R.id.toggle_settings;
      CheckBox toggleSettings = ViewBindings.findChildViewById(rootView, id);
      if (toggleSettings == null) {
        break missingId;
      }

      // rootView must itself be a RelativeLayout, otherwise this cast throws ClassCastException.
      return new ToggleRowBinding((RelativeLayout) rootView, labelSettings, toggleSettings);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
