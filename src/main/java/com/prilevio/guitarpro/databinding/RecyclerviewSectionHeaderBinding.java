/*
 * Wraps the section header layout so callers reach its button and text view through typed final
 * fields. Both inflate overloads end in bind, which looks each child up once below the root and
 * throws if one is absent, so a returned binding never holds a null field.
 */
package com.prilevio.guitarpro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilevio.guitarpro.R;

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
    // The parent only supplies layout params here. Attaching is done separately, so the method
    // always binds the inflated root.
    View root = inflater.inflate(R.layout.recyclerview_section_header, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true, so a null parent then fails with a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerviewSectionHeaderBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // id is assigned before each lookup, so a failed lookup leaves it naming the missing view
      // for the message below.
      id = R.id.header_button;
      Button headerButton = ViewBindings.findChildViewById(rootView, id);
      if (headerButton == null) {
        break missingId;
      }

      id = R.id.header_textview;
      TextView headerTextview = ViewBindings.findChildViewById(rootView, id);
      if (headerTextview == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the passed view is not a ConstraintLayout.
      return new RecyclerviewSectionHeaderBinding((ConstraintLayout) rootView, headerButton,
          headerTextview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
