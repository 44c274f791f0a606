/*
 * Holds typed references to the five views of a tuning_row: a LinearLayout, minus and plus
 * LabelButtons, and two TextViews, under a ConstraintLayout root. inflate creates the tree and
 * defers to bind, which resolves each view by ID in a fixed order. The first ID that cannot be
 * found stops the lookup and is reported in a NullPointerException, so a binding is only returned
 * when every view exists.
 */
package com.prilevio.guitarpro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.views.LabelButton;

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
    return inflate(inflater, null, false);
  }

  @SuppressWarnings("JavadocReference")
  @NonNull
  public static TuningRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with the parent but without attaching gives the root layout params from the parent
    // and keeps the return value the row's own root. The row is added to the parent below only
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.tuning_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TuningRowBinding bind(@NonNull View rootView) {
    int id;
    // Each step overwrites id before its lookup, so after a break id is the ID of the view that
    // was missing. For example, if tuningMinus and tuningPlus are both absent, the lookup stops at
    // tuningMinus, the third view is never looked up, and the message names tuningMinus.
    missingId: {
      id = R.id.fakeToggleView;
      LinearLayout fakeToggleView = ViewBindings.findChildViewById(rootView, id);
      if (fakeToggleView == null) {
        break missingId;
      }

      id = R.id.tuningMinus;
      LabelButton tuningMinus = ViewBindings.findChildViewById(rootView, id);
      if (tuningMinus == null) {
        break missingId;
      }

      id = R.id.tuningOptTextView;
      TextView tuningOptTextView = ViewBindings.findChildViewById(rootView, id);
      if (tuningOptTextView == null) {
        break missingId;
      }

      id = R.id.tuningPlus;
      LabelButton tuningPlus = ViewBindings.findChildViewById(rootView, id);
      if (tuningPlus == null) {
        break missingId;
      }

      id = R.id.tuningValueTextView;
      TextView tuningValueTextView = ViewBindings.findChildViewById(rootView, id);
      if (tuningValueTextView == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout for this cast to succeed.
      return new TuningRowBinding((ConstraintLayout) rootView, fakeToggleView, tuningMinus,
          tuningOptTextView, tuningPlus, tuningValueTextView);
    }
    // The message gives the resource name of the missing ID rather than its integer value.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
