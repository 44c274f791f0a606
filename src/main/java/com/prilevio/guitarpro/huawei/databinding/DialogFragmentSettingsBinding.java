/*
 * Binds the settings dialog layout: two included toggle rows for sound quality and tablet mode, an
 * OK button and a table layout. inflate builds the tree and forwards it to bind, which checks each
 * required view in turn, wraps each toggle row's view in a ToggleRowBinding, and throws a
 * NullPointerException naming the first missing view.
 */
package com.prilevio.guitarpro.huawei.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TableLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.prilevio.guitarpro.huawei.R;

public final class DialogFragmentSettingsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * A nested binding for the included row rather than a plain view, so the row's own children are
   * reached through it.
   */
  @NonNull
  public final ToggleRowBinding globalSettingSoundQuality;

  @NonNull
  public final ToggleRowBinding globalSettingTabletMode;

  @NonNull
  public final Button okButton;

  @NonNull
  public final TableLayout tableLayout;

  private DialogFragmentSettingsBinding(@NonNull RelativeLayout rootView,
      @NonNull ToggleRowBinding globalSettingSoundQuality,
      @NonNull ToggleRowBinding globalSettingTabletMode, @NonNull Button okButton,
      @NonNull TableLayout tableLayout) {
    this.rootView = rootView;
    this.globalSettingSoundQuality = globalSettingSoundQuality;
    this.globalSettingTabletMode = globalSettingTabletMode;
    this.okButton = okButton;
    this.tableLayout = tableLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFragmentSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFragmentSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent only supplies layout params here; the explicit addView below attaches, which fails
    // for a null parent.
    View root = inflater.inflate(R.layout.dialog_fragment_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFragmentSettingsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.global_setting_sound_quality;
      View globalSettingSoundQuality = rootView.findViewById(id);
      if (globalSettingSoundQuality == null) {
        break missingId;
      }
      // The null check above must come first because the found view is passed straight to
      // ToggleRowBinding.bind; the tablet mode row below follows the same order.
      ToggleRowBinding binding_globalSettingSoundQuality = ToggleRowBinding.bind(globalSettingSoundQuality);

      id = R.id.global_setting_tablet_mode;
      View globalSettingTabletMode = rootView.findViewById(id);
      if (globalSettingTabletMode == null) {
        break missingId;
      }
      ToggleRowBinding binding_globalSettingTabletMode = ToggleRowBinding.bind(globalSettingTabletMode);

      // Checked only after both toggle rows have been found and bound.
      id = R.id.okButton;
      Button okButton = rootView.findViewById(id);
      if (okButton == null) {
        break missingId;
      }

      id = R.id.tableLayout;
      TableLayout tableLayout = rootView.findViewById(id);
      if (tableLayout == null) {
        break missingId;
      }

      return new DialogFragmentSettingsBinding((RelativeLayout) rootView,
          binding_globalSettingSoundQuality, binding_globalSettingTabletMode, okButton, tableLayout);
    }
    // id holds the failed lookup, so a missing toggle row is reported by its include id, for
    // example global_setting_tablet_mode.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
