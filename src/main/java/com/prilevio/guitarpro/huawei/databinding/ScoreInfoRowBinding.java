/*
 * Binds one score_info_row layout: a RelativeLayout root with an editable field, info_editText,
 * and its label, info_label. inflate builds the tree and bind collects both views, throwing if
 * either is absent, so a returned binding always holds both.
 */
package com.prilevio.guitarpro.huawei.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.prilevio.guitarpro.huawei.R;

public final class ScoreInfoRowBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final EditText infoEditText;

  @NonNull
  public final TextView infoLabel;

  private ScoreInfoRowBinding(@NonNull RelativeLayout rootView, @NonNull EditText infoEditText,
      @NonNull TextView infoLabel) {
    this.rootView = rootView;
    this.infoEditText = infoEditText;
    this.infoLabel = infoLabel;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScoreInfoRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScoreInfoRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated against parent only for layout params. When attachToParent is true,
    // addView appends the row at the end of parent, which must not be null.
    View root = inflater.inflate(R.layout.score_info_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScoreInfoRowBinding bind(@NonNull View rootView) {
    // id holds the first missing view's id for the error message.
    int id;
    missingId: {
      // If both views are absent, this first lookup decides the message, which then names
      // info_editText.
      id = R.id.info_editText;
      EditText infoEditText = rootView.findViewById(id);
      if (infoEditText == null) {
        break missingId;
      }

      id = R.id.info_label;
      TextView infoLabel = rootView.findViewById(id);
      if (infoLabel == null) {
        break missingId;
      }

      // ClassCastException is thrown here if the row's root is not a RelativeLayout.
      return new ScoreInfoRowBinding((RelativeLayout) rootView, infoEditText, infoLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
