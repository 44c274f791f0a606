/*
 * Wraps the recyclerview_row_see_all layout, whose root is itself the single TextView, so getRoot
 * and seeAllTextView return one and the same object.
 */
package com.prilevio.guitarpro.huawei.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.prilevio.guitarpro.huawei.R;

import java.util.Objects;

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
    // Inflates without attaching, then adds the root to parent only when asked. attachToParent
    // true needs a non-null parent.
    View root = inflater.inflate(R.layout.recyclerview_row_see_all, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerviewRowSeeAllBinding bind(@NonNull View rootView) {
    // With no child lookup that can fail, there are only two checks. This null test throws
    // NullPointerException naming rootView, and the TextView cast below throws ClassCastException
    // for any other view type.
    Objects.requireNonNull(rootView, "rootView");

    TextView seeAllTextView = (TextView) rootView;

    return new RecyclerviewRowSeeAllBinding((TextView) rootView, seeAllTextView);
  }
}
