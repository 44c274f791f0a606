/*
 * Holds typed references to the views of the fragment_msb_login layout, so callers reach the
 * sign-in fields, buttons, status views and progress bar without looking them up again. A caller
 * gets an instance in one of two ways: inflate builds the layout and then delegates to bind, or
 * bind is called on a view tree that already exists. bind checks each required id in a fixed order
 * and throws on the first one it cannot find. An instance that is returned therefore has every
 * field set.
 */
package com.prilevio.guitarpro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilevio.guitarpro.R;

public final class FragmentMsbLoginBinding implements ViewBinding {
  /**
   * Kept private and handed out through getRoot, typed as the layout's root ConstraintLayout. bind
   * casts the passed view to this type, so a root of any other class fails there with
   * ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button forgottenPassword;

  @NonNull
  public final Button login;

  @NonNull
  public final Button msbCreateAccountButton;

  @NonNull
  public final TextView msbDescriptionTextview;

  @NonNull
  public final ImageView msbImageview;

  @NonNull
  public final Button msbLearnMoreButton;

  @NonNull
  public final EditText password;

  @NonNull
  public final ProgressBar signInProgressBar;

  @NonNull
  public final ImageView statusImageView;

  @NonNull
  public final TextView statusTextView;

  @NonNull
  public final EditText username;

  /**
   * Private, so instances only come from bind once every lookup has succeeded; it only stores the
   * references and checks nothing itself.
   */
  private FragmentMsbLoginBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button forgottenPassword, @NonNull Button login,
      @NonNull Button msbCreateAccountButton, @NonNull TextView msbDescriptionTextview,
      @NonNull ImageView msbImageview, @NonNull Button msbLearnMoreButton,
      @NonNull EditText password, @NonNull ProgressBar signInProgressBar,
      @NonNull ImageView statusImageView, @NonNull TextView statusTextView,
      @NonNull EditText username) {
    this.rootView = rootView;
    this.forgottenPassword = forgottenPassword;
    this.login = login;
    this.msbCreateAccountButton = msbCreateAccountButton;
    this.msbDescriptionTextview = msbDescriptionTextview;
    this.msbImageview = msbImageview;
    this.msbLearnMoreButton = msbLearnMoreButton;
    this.password = password;
    this.signInProgressBar = signInProgressBar;
    this.statusImageView = statusImageView;
    this.statusTextView = statusTextView;
    this.username = username;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMsbLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent with attachToParent false, so the root is inflated without parent
    // layout parameters and left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMsbLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false and attaches by hand afterwards. Passing parent
    // still lets the inflater derive layout parameters from it. If attachToParent is true while
    // parent is null, parent.addView throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_msb_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMsbLoginBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block is the single failure exit. Each step stores its id before the lookup, so
    // when a check breaks out, id holds exactly the view that was missing. Lookups run in field
    // order and stop at the first miss. For example, if login is absent, forgottenPassword has
    // already been found, and the exception names login's id.
    missingId: {
      id = R.id.forgottenPassword;
      // findChildViewById returns null when no view below rootView has the id. The result is cast
      // to Button at this assignment, so a view of another type here throws ClassCastException
      // instead.
      Button forgottenPassword = ViewBindings.findChildViewById(rootView, id);
      if (forgottenPassword == null) {
        break missingId;
      }

      id = R.id.login;
      Button login = ViewBindings.findChildViewById(rootView, id);
      if (login == null) {
        break missingId;
      }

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

      id = R.id.msb_imageview;
      ImageView msbImageview = ViewBindings.findChildViewById(rootView, id);
      if (msbImageview == null) {
        break missingId;
      }

      id = R.id.msbLearnMoreButton;
      Button msbLearnMoreButton = ViewBindings.findChildViewById(rootView, id);
      if (msbLearnMoreButton == null) {
        break missingId;
      }

      id = R.id.password;
      EditText password = ViewBindings.findChildViewById(rootView, id);
      if (password == null) {
        break missingId;
      }

      id = R.id.signInProgressBar;
      ProgressBar signInProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (signInProgressBar == null) {
        break missingId;
      }

      id = R.id.statusImageView;
      ImageView statusImageView = ViewBindings.findChildViewById(rootView, id);
      if (statusImageView == null) {
        break missingId;
      }

      id = R.id.statusTextView;
      TextView statusTextView = ViewBindings.findChildViewById(rootView, id);
      if (statusTextView == null) {
        break missingId;
      }

      id = R.id.username;
      EditText username = ViewBindings.findChildViewById(rootView, id);
      if (username == null) {
        break missingId;
      }

      // Reached only when all eleven lookups returned non-null views.
      return new FragmentMsbLoginBinding((ConstraintLayout) rootView, forgottenPassword, login,
          msbCreateAccountButton, msbDescriptionTextview, msbImageview, msbLearnMoreButton,
          password, signInProgressBar, statusImageView, statusTextView, username);
    }
    // The missing id is turned into its resource name so the message shows a readable name rather
    // than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
