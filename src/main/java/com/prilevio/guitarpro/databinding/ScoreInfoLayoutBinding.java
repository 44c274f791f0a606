/*
 * Binds the score info screen, a ScrollView holding a table for the info rows and an included
 * footer layout. bind resolves the table, then finds the footer's root view and hands it to
 * ScoreInfoFooterBinding.bind. The result therefore exposes the footer's buttons through a nested
 * binding rather than a plain view.
 */
package com.prilevio.guitarpro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TableLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilevio.guitarpro.R;

public final class ScoreInfoLayoutBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TableLayout infoTable;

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
    int id;
    missingId: {
      id = R.id.info_table;
      TableLayout infoTable = ViewBindings.findChildViewById(rootView, id);
      if (infoTable == null) {
        break missingId;
      }

      id = R.id.score_footer;
      // The footer is looked up as a plain View because its typed children are resolved by the
      // nested bind below.
      View scoreFooter = ViewBindings.findChildViewById(rootView, id);
      if (scoreFooter == null) {
        break missingId;
      }
      // A footer missing its own buttons throws from ScoreInfoFooterBinding.bind, whose message
      // names the footer's child id rather than one from this layout.
      ScoreInfoFooterBinding binding_scoreFooter = ScoreInfoFooterBinding.bind(scoreFooter);

      // The cast fails with ClassCastException unless the given root is a ScrollView.
      return new ScoreInfoLayoutBinding((ScrollView) rootView, infoTable, binding_scoreFooter);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
