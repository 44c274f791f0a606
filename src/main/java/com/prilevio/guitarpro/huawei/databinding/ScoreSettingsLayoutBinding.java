/*
 * Binds the score_settings_layout: a ScrollView root with one TableLayout, setting_table, which
 * bind must find or it throws.
 */
package com.prilevio.guitarpro.huawei.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TableLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.prilevio.guitarpro.huawei.R;

public final class ScoreSettingsLayoutBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * The only view found by id. Apart from the root, the class exposes nothing else.
   */
  @NonNull
  public final TableLayout settingTable;

  private ScoreSettingsLayoutBinding(@NonNull ScrollView rootView,
      @NonNull TableLayout settingTable) {
    this.rootView = rootView;
    this.settingTable = settingTable;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ScoreSettingsLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScoreSettingsLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is split from inflation. The layout is inflated unattached, then added to parent
    // when attachToParent is true, so with a null parent that flag must stay false.
    View root = inflater.inflate(R.layout.score_settings_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScoreSettingsLayoutBinding bind(@NonNull View rootView) {
    // id holds the missing view's id for the error message.
    int id;
    missingId: {
      id = R.id.setting_table;
      TableLayout settingTable = rootView.findViewById(id);
      if (settingTable == null) {
        break missingId;
      }

      // Once setting_table is found, the root is cast to ScrollView. Any other root type throws
      // ClassCastException, not the NullPointerException used for a missing view.
      return new ScoreSettingsLayoutBinding((ScrollView) rootView, settingTable);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
