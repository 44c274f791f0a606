/*
 * Wraps the view tree of the fragment_msb_home layout, whose root must be a ScrollView, and
 * exposes its nine required child views as final fields. Callers either use inflate, which builds
 * the tree from the layout resource and hands it to bind, or call bind directly on a tree that
 * already exists. bind resolves every child by resource ID before the constructor runs, so a
 * binding object never exists with a missing view. getRoot returns the same root that was inflated
 * or passed in.
 */
package com.prilevio.guitarpro.huawei.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.prilevio.guitarpro.huawei.R;

public final class FragmentMsbHomeBinding implements ViewBinding {
  /**
   * Root of the bound tree, kept private and exposed only through getRoot so callers receive it
   * typed as a ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button msbCreateAccountButton;

  @NonNull
  public final TextView msbDescriptionTextview;

  @NonNull
  public final Button msbGettingStartedButton;

  @NonNull
  public final ConstraintLayout msbHomeFragment;

  @NonNull
  public final ImageView msbImageview;

  @NonNull
  public final Button msbSigninButton;

  @NonNull
  public final TextView msbTitleTextview;

  @NonNull
  public final Button openTodButton;

  @NonNull
  public final TextView todDescTextView;

  /**
   * Private so that instances come only from bind, which passes views it has already checked for
   * null.
   */
  private FragmentMsbHomeBinding(@NonNull ScrollView rootView,
      @NonNull Button msbCreateAccountButton, @NonNull TextView msbDescriptionTextview,
      @NonNull Button msbGettingStartedButton, @NonNull ConstraintLayout msbHomeFragment,
      @NonNull ImageView msbImageview, @NonNull Button msbSigninButton,
      @NonNull TextView msbTitleTextview, @NonNull Button openTodButton,
      @NonNull TextView todDescTextView) {
    this.rootView = rootView;
    this.msbCreateAccountButton = msbCreateAccountButton;
    this.msbDescriptionTextview = msbDescriptionTextview;
    this.msbGettingStartedButton = msbGettingStartedButton;
    this.msbHomeFragment = msbHomeFragment;
    this.msbImageview = msbImageview;
    this.msbSigninButton = msbSigninButton;
    this.msbTitleTextview = msbTitleTextview;
    this.openTodButton = openTodButton;
    this.todDescTextView = todDescTextView;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Convenience form with no parent: the root is created detached and gets no layout parameters
   * from a container.
   */
  @NonNull
  public static FragmentMsbHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachToRoot fixed to false, so a given parent only supplies layout parameters.
   * Attaching is then done by addView when attachToParent is true, which requires parent to be
   * non-null. The new tree always goes through bind, so a layout lacking any listed ID fails here.
   */
  @NonNull
  public static FragmentMsbHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_msb_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks the nine IDs in field order and stops at the first lookup that returns null; the
   * labeled block's break skips the constructor while id still holds the failing ID. For example,
   * if msb_description_textview is absent, the break comes after the second lookup and the
   * exception names that ID. The final cast throws ClassCastException if the root is not a
   * ScrollView.
   */
  @NonNull
  public static FragmentMsbHomeBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.msb_create_account_button;
      Button msbCreateAccountButton = rootView.findViewById(id);
      if (msbCreateAccountButton == null) {
        break missingId;
      }

      id = R.id.msb_description_textview;
      TextView msbDescriptionTextview = rootView.findViewById(id);
      if (msbDescriptionTextview == null) {
        break missingId;
      }

      id = R.id.msb_getting_started_button;
      Button msbGettingStartedButton = rootView.findViewById(id);
      if (msbGettingStartedButton == null) {
        break missingId;
      }

      id = R.id.msb_home_fragment;
      ConstraintLayout msbHomeFragment = rootView.findViewById(id);
      if (msbHomeFragment == null) {
        break missingId;
      }

      id = R.id.msb_imageview;
      ImageView msbImageview = rootView.findViewById(id);
      if (msbImageview == null) {
        break missingId;
      }

      id = R.id.msb_signin_button;
      Button msbSigninButton = rootView.findViewById(id);
      if (msbSigninButton == null) {
        break missingId;
      }

      id = R.id.msb_title_textview;
      TextView msbTitleTextview = rootView.findViewById(id);
      if (msbTitleTextview == null) {
        break missingId;
      }

      id = R.id.open_tod_button;
      Button openTodButton = rootView.findViewById(id);
      if (openTodButton == null) {
        break missingId;
      }

      id = R.id.tod_desc_textView;
      TextView todDescTextView = rootView.findViewById(id);
      if (todDescTextView == null) {
        break missingId;
      }

      return new FragmentMsbHomeBinding((ScrollView) rootView, msbCreateAccountButton,
          msbDescriptionTextview, msbGettingStartedButton, msbHomeFragment, msbImageview,
          msbSigninButton, msbTitleTextview, openTodButton, todDescTextView);
    }
    // Reached only after a break, so id is always the ID of the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
