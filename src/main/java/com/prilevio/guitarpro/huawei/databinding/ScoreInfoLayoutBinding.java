/*
 * Binds the score_info_layout screen: a ScrollView root holding info_table and an included footer.
 * bind finds the table, then the footer view, and hands the footer to ScoreInfoFooterBinding.bind.
 * As a result, scoreFooter exposes the export and reset buttons as a nested binding rather than as
 * a raw view.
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

public final class ScoreInfoLayoutBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TableLayout infoTable;

  /**
   * Built from the view with id score_footer, and its getRoot returns that view.
   */
  @NonNull
  public final ScoreInfoFooterBinding scoreFooter;

  private ScoreInfoLayoutBinding(@NonNull ScrollView rootView, @NonNull TableLayout infoTable,
      @NonNull ScoreInfoFooterBinding scoreFooter) {
    this.rootView = rootView;
    this.infoTable = infoTable;
    this.scoreFooter = scoreFooter;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ScoreInfoLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScoreInfoLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.score_info_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScoreInfoLayoutBinding bind(@NonNull View rootView) {
    // id holds the first missing view's id for the error message.
    int id;
    missingId: {
      id = R.id.info_table;
      TableLayout infoTable = rootView.findViewById(id);
      if (infoTable == null) {
        break missingId;
      }

      id = R.id.score_footer;
      View scoreFooter = rootView.findViewById(id);
      if (scoreFooter == null) {
        break missingId;
      }
      // Runs only after the score_footer view is found. If a button inside it is missing, the
      // footer's own bind throws with that button's id, before the outer missing path can run.
      // That bind's cast also requires the included root to be a LinearLayout.
      ScoreInfoFooterBinding binding_scoreFooter = ScoreInfoFooterBinding.bind(scoreFooter);

      return new ScoreInfoLayoutBinding((ScrollView) rootView, infoTable, binding_scoreFooter);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
