/*
 * Binds tuning_row: a ConstraintLayout root holding a LinearLayout, two LabelButtons and two
 * TextViews. inflate creates the tree, and bind resolves the five children by id in declaration
 * order, stopping at the first null. The shared id variable then names that child in the
 * NullPointerException. A binding exists only once all five views are found, so callers can use
 * every field without null checks.
 */
package com.prilevio.guitarpro.huawei.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.prilevio.guitarpro.huawei.R;
import com.prilevio.guitarpro.huawei.views.LabelButton;

public final class TuningRowBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout fakeToggleView;

  @NonNull
  public final LabelButton tuningMinus;

  @NonNull
  public final TextView tuningOptTextView;

  @NonNull
  public final LabelButton tuningPlus;

  @NonNull
  public final TextView tuningValueTextView;

  private TuningRowBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout fakeToggleView, @NonNull LabelButton tuningMinus,
      @NonNull TextView tuningOptTextView, @NonNull LabelButton tuningPlus,
      @NonNull TextView tuningValueTextView) {
    this.rootView = rootView;
    this.fakeToggleView = fakeToggleView;
    this.tuningMinus = tuningMinus;
    this.tuningOptTextView = tuningOptTextView;
    this.tuningPlus = tuningPlus;
    this.tuningValueTextView = tuningValueTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TuningRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the caller must add getRoot() to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TuningRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.tuning_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TuningRowBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Lookups run fakeToggleView, tuningMinus, tuningOptTextView, tuningPlus, then
    // tuningValueTextView. For example, if tuningPlus and tuningValueTextView are both absent, id
    // still holds tuningPlus when the break happens, so only tuningPlus is reported.
    missingId: {
      id = R.id.fakeToggleView;
      LinearLayout fakeToggleView = (LinearLayout) rootView.findViewById(id);
      if (fakeToggleView == null) {
        break missingId;
      }

      id = R.id.tuningMinus;
      // The cast assumes the view with this id is a LabelButton. A different type throws
      // ClassCastException here rather than the missing-view error.
      LabelButton tuningMinus = (LabelButton) rootView.findViewById(id);
      if (tuningMinus == null) {
        break missingId;
      }

      id = R.id.tuningOptTextView;
      TextView tuningOptTextView = (TextView) rootView.findViewById(id);
      if (tuningOptTextView == null) {
        break missingId;
      }

      id = R.id.tuningPlus;
      LabelButton tuningPlus = (LabelButton) rootView.findViewById(id);
      if (tuningPlus == null) {
        break missingId;
      }

      id = R.id.tuningValueTextView;
      TextView tuningValueTextView = (TextView) rootView.findViewById(id);
      if (tuningValueTextView == null) {
        break missingId;
      }

      // All five views are non-null here. The root cast requires the view passed to bind to be a
      // ConstraintLayout.
      return new TuningRowBinding((ConstraintLayout) rootView, fakeToggleView, tuningMinus,
          tuningOptTextView, tuningPlus, tuningValueTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
