/*
 * Binds the score_info_footer layout: a LinearLayout root holding two LabelButton views,
 * export_button and reset_button. bind looks them up in that order. ScoreInfoLayoutBinding calls
 * it on its included footer view, so a missing button there surfaces as this class's error.
 */
package com.prilevio.guitarpro.huawei.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.prilevio.guitarpro.huawei.R;
import com.prilevio.guitarpro.huawei.views.LabelButton;

public final class ScoreInfoFooterBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LabelButton exportButton;

  @NonNull
  public final LabelButton resetButton;

  private ScoreInfoFooterBinding(@NonNull LinearLayout rootView, @NonNull LabelButton exportButton,
      @NonNull LabelButton resetButton) {
    this.rootView = rootView;
    this.exportButton = exportButton;
    this.resetButton = resetButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScoreInfoFooterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScoreInfoFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false lets parent's layout params apply to the root. The addView
    // below then attaches when attachToParent is true, which requires a non-null parent.
    View root = inflater.inflate(R.layout.score_info_footer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScoreInfoFooterBinding bind(@NonNull View rootView) {
    // id holds the first missing view's id for the error message.
    int id;
    missingId: {
      id = R.id.export_button;
      // The result is cast to LabelButton. A view with this id but of another type throws
      // ClassCastException instead of taking the missing path.
      LabelButton exportButton = rootView.findViewById(id);
      if (exportButton == null) {
        break missingId;
      }

      id = R.id.reset_button;
      LabelButton resetButton = rootView.findViewById(id);
      if (resetButton == null) {
        break missingId;
      }

      return new ScoreInfoFooterBinding((LinearLayout) rootView, exportButton, resetButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
