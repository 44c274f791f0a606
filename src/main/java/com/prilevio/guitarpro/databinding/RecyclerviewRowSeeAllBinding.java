/*
 * Wraps the recyclerview_row_see_all layout, whose root is its single TextView. bind does no child
 * lookup; it only checks for null and casts, so seeAllTextView and getRoot() return the same
 * object.
 */
package com.prilevio.guitarpro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.prilevio.guitarpro.R;

public final class RecyclerviewRowSeeAllBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView seeAllTextView;

  private RecyclerviewRowSeeAllBinding(@NonNull TextView rootView,
      @NonNull TextView seeAllTextView) {
    this.rootView = rootView;
    this.seeAllTextView = seeAllTextView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerviewRowSeeAllBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerviewRowSeeAllBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent gives layout params only; it must be non-null when attachToParent is true, because
    // addView is then called on it.
    View root = inflater.inflate(R.layout.recyclerview_row_see_all, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerviewRowSeeAllBinding bind(@NonNull View rootView) {
    // Explicit check, since no lookup runs here that could report a missing view; a null root
    // fails at once with the message rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root itself is the text view, so a root of any other type fails this cast with a
    // ClassCastException.
    TextView seeAllTextView = (TextView) rootView;

    return new RecyclerviewRowSeeAllBinding((TextView) rootView, seeAllTextView);
  }
}
