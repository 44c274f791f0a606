/*
 * Binds one score info row, a RelativeLayout with a label and an editable text field. Callers
 * inflate it, optionally under a parent, and bind resolves both children once. If a child is
 * absent, bind throws a NullPointerException naming the first missing id.
 */
package com.prilevio.guitarpro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilevio.guitarpro.R;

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
    // Supplying the parent lets the inflater build layout params that match that container type,
    // even when attachToParent is false.
    View root = inflater.inflate(R.layout.score_info_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScoreInfoRowBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The edit text lookup comes first, so a row lacking both children reports info_editText.
      id = R.id.info_editText;
      EditText infoEditText = ViewBindings.findChildViewById(rootView, id);
      if (infoEditText == null) {
        break missingId;
      }

      id = R.id.info_label;
      TextView infoLabel = ViewBindings.findChildViewById(rootView, id);
      if (infoLabel == null) {
        break missingId;
      }

      // The returned object keeps the same view instances, so changes made through its fields show
      // up in the inflated row.
      return new ScoreInfoRowBinding((RelativeLayout) rootView, infoEditText, infoLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
