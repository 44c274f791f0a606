/*
 * Gives typed access to an error panel's views: a title, a description, an image, two Buttons and
 * a ProgressBar. inflate creates the layout without letting the inflater attach it, and bind
 * checks six ids in the order the fields are declared. The private constructor then stores the
 * views in final fields once. A layout that lacks any of the six fails in bind with a
 * NullPointerException naming the first absent id, instead of failing later when the field is
 * used.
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

public final class FragmentLibraryMsbErrorLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button errorActionButton;

  @NonNull
  public final TextView errorDescriptionTextView;

  @NonNull
  public final ImageView errorImageView;

  @NonNull
  public final TextView errorTitleTextView;

  @NonNull
  public final ProgressBar retryProgressBar;

  @NonNull
  public final Button stopRemindingMeButton;

  private FragmentLibraryMsbErrorLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button errorActionButton, @NonNull TextView errorDescriptionTextView,
      @NonNull ImageView errorImageView, @NonNull TextView errorTitleTextView,
      @NonNull ProgressBar retryProgressBar, @NonNull Button stopRemindingMeButton) {
    this.rootView = rootView;
    this.errorActionButton = errorActionButton;
    this.errorDescriptionTextView = errorDescriptionTextView;
    this.errorImageView = errorImageView;
    this.errorTitleTextView = errorTitleTextView;
    this.retryProgressBar = retryProgressBar;
    this.stopRemindingMeButton = stopRemindingMeButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLibraryMsbErrorLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLibraryMsbErrorLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout's own root even when a parent is given,
    // and bind casts and searches that root. The parent then only supplies layout params.
    View root = inflater.inflate(R.layout.fragment_library_msb_error_layout, parent, false);
    // addView is called on parent here, so a true attachToParent requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLibraryMsbErrorLayoutBinding bind(@NonNull View rootView) {
    int id;
    // The lookups run in a fixed order and each one overwrites id first. The reported id is
    // therefore always the earliest missing view in this sequence, even when several are absent.
    missingId: {
      id = R.id.errorActionButton;
      Button errorActionButton = ViewBindings.findChildViewById(rootView, id);
      if (errorActionButton == null) {
        break missingId;
      }

      id = R.id.errorDescriptionTextView;
      TextView errorDescriptionTextView = ViewBindings.findChildViewById(rootView, id);
      if (errorDescriptionTextView == null) {
        break missingId;
      }

      id = R.id.errorImageView;
      ImageView errorImageView = ViewBindings.findChildViewById(rootView, id);
      if (errorImageView == null) {
        break missingId;
      }

      id = R.id.errorTitleTextView;
      TextView errorTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (errorTitleTextView == null) {
        break missingId;
      }

      id = R.id.retryProgressBar;
      ProgressBar retryProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (retryProgressBar == null) {
        break missingId;
      }

      id = R.id.stopRemindingMeButton;
      Button stopRemindingMeButton = ViewBindings.findChildViewById(rootView, id);
      if (stopRemindingMeButton == null) {
        break missingId;
      }

      // The root is cast only here, after all six lookups succeed, so a wrong root type surfaces
      // as a ClassCastException rather than as the missing-view message.
      return new FragmentLibraryMsbErrorLayoutBinding((ConstraintLayout) rootView,
          errorActionButton, errorDescriptionTextView, errorImageView, errorTitleTextView,
          retryProgressBar, stopRemindingMeButton);
    }
    // Resources.getResourceName throws Resources.NotFoundException if the id has no resource
    // entry. Otherwise it yields a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
