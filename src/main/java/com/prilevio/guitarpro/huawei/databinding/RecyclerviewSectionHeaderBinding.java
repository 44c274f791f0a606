/*
 * Gives typed access to the button and the text view inside the recyclerview_section_header
 * layout, whose root is a ConstraintLayout. Either inflate overload inflates the layout and passes
 * the root to bind. bind finds header_button and then header_textview, and throws if either is
 * absent.
 */
package com.prilevio.guitarpro.huawei.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.prilevio.guitarpro.huawei.R;

public final class RecyclerviewSectionHeaderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button headerButton;

  @NonNull
  public final TextView headerTextview;

  private RecyclerviewSectionHeaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button headerButton, @NonNull TextView headerTextview) {
    this.rootView = rootView;
    this.headerButton = headerButton;
    this.headerTextview = headerTextview;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerviewSectionHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerviewSectionHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params during inflation. Adding to it is a separate step, so
    // the root is attached at most once.
    View root = inflater.inflate(R.layout.recyclerview_section_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerviewSectionHeaderBinding bind(@NonNull View rootView) {
    // id holds the first missing view's id for the error message.
    int id;
    missingId: {
      // header_button is checked first, so if both views are missing the error names
      // header_button.
      id = R.id.header_button;
      Button headerButton = rootView.findViewById(id);
      if (headerButton == null) {
        break missingId;
      }

      id = R.id.header_textview;
      TextView headerTextview = rootView.findViewById(id);
      if (headerTextview == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException.
      return new RecyclerviewSectionHeaderBinding((ConstraintLayout) rootView, headerButton,
          headerTextview);
    }
    // getResourceName maps the int id to its full resource name. When only the text view is
    // absent, the message ends with package:id/header_textview.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
