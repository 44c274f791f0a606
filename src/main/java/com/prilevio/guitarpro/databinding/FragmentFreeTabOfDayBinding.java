/*
 * Holds the views of a layout with a button, an image view, a progress bar and two text views
 * under a ConstraintLayout root. Both inflate overloads inflate the layout and pass the root to
 * bind, and bind may also be given a view inflated elsewhere. bind looks up the five children in a
 * fixed order and returns the holder only when each one is found. The first missing id ends the
 * search and is reported in a NullPointerException.
 */
package com.prilevio.guitarpro.databinding;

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
import androidx.viewbinding.ViewBindings;

import com.prilevio.guitarpro.R;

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
    // Inflates without a parent, so the root gets no layout parameters from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFreeTabOfDayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_free_tab_of_day, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFreeTabOfDayBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up so a missing view can be reported by name.
    int id;
    missingId: {
      // Lookups run in the order button, freeTabImageView, freeTabProgressBar, primaryTextView,
      // secondaryTextView. For example, with only the two text views missing, id stops at
      // R.id.primaryTextView and the message names it.
      id = R.id.button;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.freeTabImageView;
      ImageView freeTabImageView = ViewBindings.findChildViewById(rootView, id);
      if (freeTabImageView == null) {
        break missingId;
      }

      id = R.id.freeTabProgressBar;
      ProgressBar freeTabProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (freeTabProgressBar == null) {
        break missingId;
      }

      id = R.id.primaryTextView;
      TextView primaryTextView = ViewBindings.findChildViewById(rootView, id);
      if (primaryTextView == null) {
        break missingId;
      }

      id = R.id.secondaryTextView;
      TextView secondaryTextView = ViewBindings.findChildViewById(rootView, id);
      if (secondaryTextView == null) {
        break missingId;
      }

      // The cast to ConstraintLayout runs only after all five lookups succeed, so a root of
      // another type surfaces as ClassCastException rather than the missing-view error.
      return new FragmentFreeTabOfDayBinding((ConstraintLayout) rootView, button, freeTabImageView,
          freeTabProgressBar, primaryTextView, secondaryTextView);
    }
    // getResourceName gives the id's full package:type/name form, so the message identifies the
    // view by name instead of a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
