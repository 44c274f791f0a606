/*
 * Gives typed, final access to the widgets of the ConstraintLayout-rooted fragment_free_tab_of_day
 * layout: an image, a progress bar, two text views and a button. Callers inflate through either
 * overload or pass an existing tree to bind; every path ends in bind, which finds all five
 * children and builds the instance only when none is missing.
 */
package com.prilevio.guitarpro.huawei.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.prilevio.guitarpro.huawei.R;

public final class FragmentFreeTabOfDayBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button button;

  @NonNull
  public final ImageView freeTabImageView;

  @NonNull
  public final ProgressBar freeTabProgressBar;

  @NonNull
  public final TextView primaryTextView;

  @NonNull
  public final TextView secondaryTextView;

  private FragmentFreeTabOfDayBinding(@NonNull ConstraintLayout rootView, @NonNull Button button,
      @NonNull ImageView freeTabImageView, @NonNull ProgressBar freeTabProgressBar,
      @NonNull TextView primaryTextView, @NonNull TextView secondaryTextView) {
    this.rootView = rootView;
    this.button = button;
    this.freeTabImageView = freeTabImageView;
    this.freeTabProgressBar = freeTabProgressBar;
    this.primaryTextView = primaryTextView;
    this.secondaryTextView = secondaryTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFreeTabOfDayBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for no parent and no attaching, giving a free-standing root that the caller places
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFreeTabOfDayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_free_tab_of_day, parent, false);
    // Attaching before bind leaves the lookups unaffected because they search from the inflated
    // root, not from the parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFreeTabOfDayBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup is scoped to rootView, so views with the same IDs elsewhere in the window are
    // never picked up; the first missing child in field order decides the reported ID, so a
    // missing progress bar is reported even if both text views are also gone.
    missingId: {
      id = R.id.button;
      Button button = rootView.findViewById(id);
      if (button == null) {
        break missingId;
      }

      id = R.id.freeTabImageView;
      ImageView freeTabImageView = rootView.findViewById(id);
      if (freeTabImageView == null) {
        break missingId;
      }

      id = R.id.freeTabProgressBar;
      ProgressBar freeTabProgressBar = rootView.findViewById(id);
      if (freeTabProgressBar == null) {
        break missingId;
      }

      id = R.id.primaryTextView;
      TextView primaryTextView = rootView.findViewById(id);
      if (primaryTextView == null) {
        break missingId;
      }

      id = R.id.secondaryTextView;
      TextView secondaryTextView = rootView.findViewById(id);
      if (secondaryTextView == null) {
        break missingId;
      }

      return new FragmentFreeTabOfDayBinding((ConstraintLayout) rootView, button, freeTabImageView,
          freeTabProgressBar, primaryTextView, secondaryTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
