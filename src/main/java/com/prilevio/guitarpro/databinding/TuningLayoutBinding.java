/*
 * Wraps the tuning_layout, a ConstraintLayout root holding a single custom TuningView. inflate
 * builds the tree and passes it to bind, and bind looks up the TuningView by ID, returning the
 * binding or throwing a NullPointerException that names the ID if it is missing.
 */
package com.prilevio.guitarpro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.rendering.TuningView;

public final class TuningLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TuningView tuningView;

  private TuningLayoutBinding(@NonNull ConstraintLayout rootView, @NonNull TuningView tuningView) {
    this.rootView = rootView;
    this.tuningView = tuningView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TuningLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @SuppressWarnings("JavadocReference")
  @NonNull
  public static TuningLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the root proper layout params. Attaching
    // happens below only when attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.tuning_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TuningLayoutBinding bind(@NonNull View rootView) {
    int id;
    // With a single lookup, a break here always means tuningView was not found.
    missingId: {
      id = R.id.tuningView;
      TuningView tuningView = ViewBindings.findChildViewById(rootView, id);
      if (tuningView == null) {
        break missingId;
      }

      // Fails with ClassCastException if the root is not a ConstraintLayout.
      return new TuningLayoutBinding((ConstraintLayout) rootView, tuningView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
