/*
 * Wraps the fragment_msb_login layout, whose root must be a ConstraintLayout, and holds eight
 * required child views: two buttons, two EditText inputs, a progress bar, two ImageViews and a
 * status TextView. inflate builds the tree from the resource and passes it to bind, and bind can
 * also be called on an existing tree. Each child is looked up once and stored in a final field, so
 * later access needs no further searches.
 */
package com.prilevio.guitarpro.huawei.databinding;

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

import com.prilevio.guitarpro.huawei.R;

public final class FragmentMsbLoginBinding implements ViewBinding {
  /**
   * Private root, returned by getRoot typed as ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button forgottenPassword;

  @NonNull
  public final Button login;

  @NonNull
  public final ImageView msbImageview;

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
   * Private so that instances come only from bind, after all eight views are confirmed non-null.
   */
  private FragmentMsbLoginBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button forgottenPassword, @NonNull Button login, @NonNull ImageView msbImageview,
      @NonNull EditText password, @NonNull ProgressBar signInProgressBar,
      @NonNull ImageView statusImageView, @NonNull TextView statusTextView,
      @NonNull EditText username) {
    this.rootView = rootView;
    this.forgottenPassword = forgottenPassword;
    this.login = login;
    this.msbImageview = msbImageview;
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

  /**
   * Creates a detached tree with no parent and no parent-derived layout parameters.
   */
  @NonNull
  public static FragmentMsbLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing false to the inflater and calling addView separately means a non-null parent supplies
   * layout parameters even when the root is not attached. If attachToParent is true and parent is
   * null, the call fails at addView.
   */
  @NonNull
  public static FragmentMsbLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_msb_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up IDs in field order, forgottenPassword first and username last; a null result breaks
   * out of the labeled block with id still set. If only username is missing, seven lookups succeed
   * and the exception names username's resource. The root cast throws ClassCastException when the
   * layout root is not a ConstraintLayout.
   */
  @NonNull
  public static FragmentMsbLoginBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.forgottenPassword;
      Button forgottenPassword = rootView.findViewById(id);
      if (forgottenPassword == null) {
        break missingId;
      }

      id = R.id.login;
      Button login = rootView.findViewById(id);
      if (login == null) {
        break missingId;
      }

      id = R.id.msb_imageview;
      ImageView msbImageview = rootView.findViewById(id);
      if (msbImageview == null) {
        break missingId;
      }

      id = R.id.password;
      EditText password = rootView.findViewById(id);
      if (password == null) {
        break missingId;
      }

      id = R.id.signInProgressBar;
      ProgressBar signInProgressBar = rootView.findViewById(id);
      if (signInProgressBar == null) {
        break missingId;
      }

      id = R.id.statusImageView;
      ImageView statusImageView = rootView.findViewById(id);
      if (statusImageView == null) {
        break missingId;
      }

      id = R.id.statusTextView;
      TextView statusTextView = rootView.findViewById(id);
      if (statusTextView == null) {
        break missingId;
      }

      id = R.id.username;
      EditText username = rootView.findViewById(id);
      if (username == null) {
        break missingId;
      }

      return new FragmentMsbLoginBinding((ConstraintLayout) rootView, forgottenPassword, login,
          msbImageview, password, signInProgressBar, statusImageView, statusTextView, username);
    }
    // Reached only through a break, so id is the first ID that had no view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
