/*
 * Binds the mixtable_footer layout, exposing its reset_button as the app's own LabelButton view.
 * inflate builds the tree and calls bind, which fails with the id's resource name if the button
 * cannot be found.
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
import com.prilevio.guitarpro.views.LabelButton;

public final class MixtableFooterBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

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

  @NonNull
  public static MixtableFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and adds the root to parent only when attachToParent is true; doing so
    // with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.mixtable_footer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MixtableFooterBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.reset_button;
      // The lookup result is cast to LabelButton at this assignment, so a view of another class
      // under reset_button throws ClassCastException rather than giving null.
      LabelButton resetButton = ViewBindings.findChildViewById(rootView, id);
      if (resetButton == null) {
        break missingId;
      }

      // Reached only when the button was found; a root that is not a ConstraintLayout makes this
      // cast throw.
      return new MixtableFooterBinding((ConstraintLayout) rootView, resetButton);
    }
    // Converts the missing id to its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
