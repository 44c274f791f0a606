/*
 * Binds tuning_layout, a ConstraintLayout root wrapping a single TuningView. inflate creates the
 * tree, and bind looks up tuningView by id, returning the binding or throwing a
 * NullPointerException that names the id when the view is absent.
 */
package com.prilevio.guitarpro.huawei.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.prilevio.guitarpro.huawei.R;
import com.prilevio.guitarpro.huawei.rendering.TuningView;

public final class TuningLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Found with findViewById, which searches the whole tree under the root, so the view need not be
   * a direct child.
   */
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

  @NonNull
  public static TuningLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is always passed to the inflater as false, and attaching is done by addView
    // below. This way bind always gets the inflated root rather than the parent.
    View root = inflater.inflate(R.layout.tuning_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TuningLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.tuningView;
      TuningView tuningView = (TuningView) rootView.findViewById(id);
      if (tuningView == null) {
        break missingId;
      }

      return new TuningLayoutBinding((ConstraintLayout) rootView, tuningView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
