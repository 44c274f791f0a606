/*
 * Binds the home layout: a ScrollView root plus nine required children, namely four Buttons, three
 * TextViews, an ImageView and a nested ConstraintLayout. inflate inflates the layout detached and
 * passes its root to bind. bind looks up each id in turn and either returns a fully populated
 * binding or throws a NullPointerException naming the first id it could not find. The fields are
 * final and public, so callers read the views directly and can never reassign them.
 */
package com.prilevio.guitarpro.databinding;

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
import androidx.viewbinding.ViewBindings;

import com.prilevio.guitarpro.R;

public final class FragmentMsbHomeBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button msbCreateAccountButton;

  @NonNull
  public final TextView msbDescriptionTextview;

  @NonNull
  public final Button msbGettingStartedButton;

  /**
   * Found by id beneath the root, so it is a different view from rootView, which is the
   * ScrollView.
   */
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

  @NonNull
  public static FragmentMsbHomeBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent: the root gets no parent layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMsbHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the return value the layout root, which bind needs. When attachToParent
    // is true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.fragment_msb_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMsbHomeBinding bind(@NonNull View rootView) {
    int id;
    // A null from any lookup breaks out with id still naming that view and skips the rest. For
    // example, a missing open_tod_button is reported after the first seven lookups pass, and
    // tod_desc_textView is never checked.
    missingId: {
      id = R.id.msb_create_account_button;
      Button msbCreateAccountButton = ViewBindings.findChildViewById(rootView, id);
      if (msbCreateAccountButton == null) {
        break missingId;
      }

      id = R.id.msb_description_textview;
      TextView msbDescriptionTextview = ViewBindings.findChildViewById(rootView, id);
      if (msbDescriptionTextview == null) {
        break missingId;
      }

      id = R.id.msb_getting_started_button;
      Button msbGettingStartedButton = ViewBindings.findChildViewById(rootView, id);
      if (msbGettingStartedButton == null) {
        break missingId;
      }

      id = R.id.msb_home_fragment;
      ConstraintLayout msbHomeFragment = ViewBindings.findChildViewById(rootView, id);
      if (msbHomeFragment == null) {
        break missingId;
      }

      id = R.id.msb_imageview;
      ImageView msbImageview = ViewBindings.findChildViewById(rootView, id);
      if (msbImageview == null) {
        break missingId;
      }

      id = R.id.msb_signin_button;
      Button msbSigninButton = ViewBindings.findChildViewById(rootView, id);
      if (msbSigninButton == null) {
        break missingId;
      }

      id = R.id.msb_title_textview;
      TextView msbTitleTextview = ViewBindings.findChildViewById(rootView, id);
      if (msbTitleTextview == null) {
        break missingId;
      }

      id = R.id.open_tod_button;
      Button openTodButton = ViewBindings.findChildViewById(rootView, id);
      if (openTodButton == null) {
        break missingId;
      }

      id = R.id.tod_desc_textView;
      TextView todDescTextView = ViewBindings.findChildViewById(rootView, id);
      if (todDescTextView == null) {
        break missingId;
      }

      // Arguments must match the constructor's parameter order exactly. Several share a type (four
      // Buttons, three TextViews), so a swap would compile but bind the wrong views. The
      // ScrollView cast fails with a ClassCastException if the layout root is another type.
      return new FragmentMsbHomeBinding((ScrollView) rootView, msbCreateAccountButton,
          msbDescriptionTextview, msbGettingStartedButton, msbHomeFragment, msbImageview,
          msbSigninButton, msbTitleTextview, openTodButton, todDescTextView);
    }
    // Reached only through a break, so id is the view that was missing. getResourceName makes it
    // readable, or throws Resources.NotFoundException if the id is unknown.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
