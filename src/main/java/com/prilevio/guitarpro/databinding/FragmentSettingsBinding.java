/*
 * Binds the fragment_settings layout: three toggle rows, an OK button and a LinearLayout named
 * tableLayout. bind looks up each of these by id and throws on the first id it cannot find. Each
 * row is wrapped in a ToggleRowBinding as soon as it is found, so callers reach a row's own views
 * through that binding.
 */
package com.prilevio.guitarpro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilevio.guitarpro.R;

public final class FragmentSettingsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each of the three rows is exposed as a ToggleRowBinding built from the view under its id, not
   * as a plain View.
   */
  @NonNull
  public final ToggleRowBinding globalSettingShowMysongbook;

  @NonNull
  public final ToggleRowBinding globalSettingSoundQuality;

  @NonNull
  public final ToggleRowBinding globalSettingTabletMode;

  @NonNull
  public final Button okButton;

  @NonNull
  public final LinearLayout tableLayout;

  private FragmentSettingsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ToggleRowBinding globalSettingShowMysongbook,
      @NonNull ToggleRowBinding globalSettingSoundQuality,
      @NonNull ToggleRowBinding globalSettingTabletMode, @NonNull Button okButton,
      @NonNull LinearLayout tableLayout) {
    this.rootView = rootView;
    this.globalSettingShowMysongbook = globalSettingShowMysongbook;
    this.globalSettingSoundQuality = globalSettingSoundQuality;
    this.globalSettingTabletMode = globalSettingTabletMode;
    this.okButton = okButton;
    this.tableLayout = tableLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false and attaches manually when attachToParent is true. A null
    // parent in that case throws NullPointerException from addView.
    View root = inflater.inflate(R.layout.fragment_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSettingsBinding bind(@NonNull View rootView) {
    int id;
    // id is set before every lookup, so the break leaves it holding the first missing id in the
    // order rows, okButton, tableLayout.
    missingId: {
      id = R.id.global_setting_show_mysongbook;
      // Fetched as a plain View, because it is only needed as the root passed to
      // ToggleRowBinding.bind.
      View globalSettingShowMysongbook = ViewBindings.findChildViewById(rootView, id);
      if (globalSettingShowMysongbook == null) {
        break missingId;
      }
      // Runs right after its own lookup and before the next id is checked. Anything thrown by
      // ToggleRowBinding.bind therefore surfaces before later ids are tested.
      ToggleRowBinding binding_globalSettingShowMysongbook = ToggleRowBinding.bind(globalSettingShowMysongbook);

      id = R.id.global_setting_sound_quality;
      View globalSettingSoundQuality = ViewBindings.findChildViewById(rootView, id);
      if (globalSettingSoundQuality == null) {
        break missingId;
      }
      ToggleRowBinding binding_globalSettingSoundQuality = ToggleRowBinding.bind(globalSettingSoundQuality);

      id = R.id.global_setting_tablet_mode;
      View globalSettingTabletMode = ViewBindings.findChildViewById(rootView, id);
      if (globalSettingTabletMode == null) {
        break missingId;
      }
      ToggleRowBinding binding_globalSettingTabletMode = ToggleRowBinding.bind(globalSettingTabletMode);

      id = R.id.okButton;
      Button okButton = ViewBindings.findChildViewById(rootView, id);
      if (okButton == null) {
        break missingId;
      }

      id = R.id.tableLayout;
      LinearLayout tableLayout = ViewBindings.findChildViewById(rootView, id);
      if (tableLayout == null) {
        break missingId;
      }

      // Reached only after all five lookups succeed; the root must be a ConstraintLayout or the
      // cast throws.
      return new FragmentSettingsBinding((ConstraintLayout) rootView,
          binding_globalSettingShowMysongbook, binding_globalSettingSoundQuality,
          binding_globalSettingTabletMode, okButton, tableLayout);
    }
    // Converts the id left by the failed step into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
