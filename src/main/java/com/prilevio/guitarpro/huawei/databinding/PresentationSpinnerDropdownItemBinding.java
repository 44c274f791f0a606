/*
 * Binds the presentation_spinner_dropdown_item layout, a RelativeLayout row with an image view and
 * a text view, both required. inflate returns a detached row unless attachToParent is set, and
 * bind serves views that were inflated elsewhere.
 */
package com.prilevio.guitarpro.huawei.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.prilevio.guitarpro.huawei.R;

public final class PresentationSpinnerDropdownItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView presentationSpinnerImageView;

  @NonNull
  public final TextView presentationSpinnerTextView;

  private PresentationSpinnerDropdownItemBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView presentationSpinnerImageView,
      @NonNull TextView presentationSpinnerTextView) {
    this.rootView = rootView;
    this.presentationSpinnerImageView = presentationSpinnerImageView;
    this.presentationSpinnerTextView = presentationSpinnerTextView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PresentationSpinnerDropdownItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PresentationSpinnerDropdownItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that inflate returns the row itself rather than the parent, and
    // the binding wraps that row. When attachToParent is true the row is added to parent, which
    // must then be non-null.
    View root = inflater.inflate(R.layout.presentation_spinner_dropdown_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PresentationSpinnerDropdownItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.presentationSpinnerImageView;
      // The lookup also matches the root and casts to ImageView, so a view with this id but of
      // another type throws ClassCastException instead of reaching the null check.
      ImageView presentationSpinnerImageView = rootView.findViewById(id);
      if (presentationSpinnerImageView == null) {
        break missingId;
      }

      id = R.id.presentationSpinnerTextView;
      TextView presentationSpinnerTextView = rootView.findViewById(id);
      if (presentationSpinnerTextView == null) {
        break missingId;
      }

      // The root cast needs a RelativeLayout, and both children have been found before it runs.
      return new PresentationSpinnerDropdownItemBinding((RelativeLayout) rootView,
          presentationSpinnerImageView, presentationSpinnerTextView);
    }
    // id still holds whichever of the two lookups returned null, and its resource name goes into
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
