/*
 * Binds the score info footer layout, a LinearLayout with export and reset buttons of the app's
 * LabelButton type. The static factories inflate and then call bind, which resolves both buttons
 * by id and throws on the first one missing. ScoreInfoLayoutBinding also calls bind directly on a
 * footer view already inside its own tree.
 */
package com.prilevio.guitarpro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.views.LabelButton;

public final class ScoreInfoFooterBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LabelButton exportButton;

  @NonNull
  public final LabelButton resetButton;

  private ScoreInfoFooterBinding(@NonNull LinearLayout rootView,
      @NonNull LabelButton exportButton, @NonNull LabelButton resetButton) {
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
    // With no parent, the root gets no container layout params at inflate time.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScoreInfoFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.score_info_footer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScoreInfoFooterBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run in field order, so if both buttons are missing the error names export_button.
      id = R.id.export_button;
      LabelButton exportButton = ViewBindings.findChildViewById(rootView, id);
      if (exportButton == null) {
        break missingId;
      }

      id = R.id.reset_button;
      LabelButton resetButton = ViewBindings.findChildViewById(rootView, id);
      if (resetButton == null) {
        break missingId;
      }

      return new ScoreInfoFooterBinding((LinearLayout) rootView, exportButton, resetButton);
    }
    // getResourceName turns the stored id into its full resource name for the message. It can
    // itself throw if the resources do not know the id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
