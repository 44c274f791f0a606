/*
 * Binds the toggle_row layout: a RelativeLayout root with a TextView label and a CheckBox. Callers
 * either inflate a fresh tree, optionally adding it to a parent, or pass an existing root to bind.
 * Both routes end in bind's id lookups, which yield a fully populated binding or a
 * NullPointerException naming the first absent child.
 */
package com.prilevio.guitarpro.huawei.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.prilevio.guitarpro.huawei.R;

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
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToggleRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.toggle_row, parent, false);
    // The new row is added to parent only here, so the caller must supply a non-null parent
    // whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToggleRowBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.label_settings;
      TextView labelSettings = (TextView) rootView.findViewById(id);
      if (labelSettings == null) {
        break missingId;
      }

      // Reached only when label_settings was found. id is overwritten, so a failure now reports
      // toggle_settings.
      id = R.id.toggle_settings;
      CheckBox toggleSettings = (CheckBox) rootView.findViewById(id);
      if (toggleSettings == null) {
        break missingId;
      }

      return new ToggleRowBinding((RelativeLayout) rootView, labelSettings, toggleSettings);
    }
    // getResourceName turns the numeric id into its full resource name (package, type and entry)
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
