/*
 * Binds the mixtable_footer layout, a ConstraintLayout root holding one required LabelButton with
 * ID reset_button. inflate creates the tree and passes it to bind, which either returns a binding
 * with the button set or throws.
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
import com.prilevio.guitarpro.huawei.views.LabelButton;

public final class MixtableFooterBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * If the view found under reset_button is not a LabelButton, the assignment in bind throws
   * ClassCastException.
   */
  @NonNull
  public final LabelButton resetButton;

  private MixtableFooterBinding(@NonNull ConstraintLayout rootView,
      @NonNull LabelButton resetButton) {
    this.rootView = rootView;
    this.resetButton = resetButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MixtableFooterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A non-null parent is needed when attachToParent is true, because addView is called on it.
   */
  @NonNull
  public static MixtableFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.mixtable_footer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * With a single lookup, the ID reported on failure is always reset_button. The root must also be
   * a ConstraintLayout for the final cast to succeed.
   */
  @NonNull
  public static MixtableFooterBinding bind(@NonNull View rootView) {
    // Looks up the required view; if missing it is reported by its ID.
    int id;
    missingId: {
      id = R.id.reset_button;
      LabelButton resetButton = rootView.findViewById(id);
      if (resetButton == null) {
        break missingId;
      }

      return new MixtableFooterBinding((ConstraintLayout) rootView, resetButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
