/*
 * Binds the lockfile_dialog layout: one EditText and four TextViews under a ConstraintLayout root.
 * inflate builds the tree and hands it to bind. bind resolves the five ids in turn and throws on
 * the first one missing, so a returned binding has every field set.
 */
package com.prilevio.guitarpro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilevio.guitarpro.R;

public final class LockfileDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The only editable view in this binding; the other four fields are TextViews.
   */
  @NonNull
  public final EditText lockPasswordEditText;

  @NonNull
  public final TextView lockPasswordTextView;

  @NonNull
  public final TextView lockedFilenameTextView;

  @NonNull
  public final TextView unlockFileTextView;

  @NonNull
  public final TextView unlockMessageTextView;

  private LockfileDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull EditText lockPasswordEditText, @NonNull TextView lockPasswordTextView,
      @NonNull TextView lockedFilenameTextView, @NonNull TextView unlockFileTextView,
      @NonNull TextView unlockMessageTextView) {
    this.rootView = rootView;
    this.lockPasswordEditText = lockPasswordEditText;
    this.lockPasswordTextView = lockPasswordTextView;
    this.lockedFilenameTextView = lockedFilenameTextView;
    this.unlockFileTextView = unlockFileTextView;
    this.unlockMessageTextView = unlockMessageTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LockfileDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LockfileDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false so parent contributes layout parameters without adopting
    // the view. The root is added afterwards only when attachToParent is true, and a null parent
    // then throws NullPointerException.
    View root = inflater.inflate(R.layout.lockfile_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LockfileDialogBinding bind(@NonNull View rootView) {
    int id;
    // Each step writes its id first, so a break carries the id of the first missing view. For
    // example, if lockedFilenameTextView is absent, the first two checks pass and the exception
    // names its id; the last two ids are never tested.
    missingId: {
      id = R.id.lockPasswordEditText;
      EditText lockPasswordEditText = ViewBindings.findChildViewById(rootView, id);
      if (lockPasswordEditText == null) {
        break missingId;
      }

      id = R.id.lockPasswordTextView;
      TextView lockPasswordTextView = ViewBindings.findChildViewById(rootView, id);
      if (lockPasswordTextView == null) {
        break missingId;
      }

      id = R.id.lockedFilenameTextView;
      TextView lockedFilenameTextView = ViewBindings.findChildViewById(rootView, id);
      if (lockedFilenameTextView == null) {
        break missingId;
      }

      id = R.id.unlockFileTextView;
      TextView unlockFileTextView = ViewBindings.findChildViewById(rootView, id);
      if (unlockFileTextView == null) {
        break missingId;
      }

      id = R.id.unlockMessageTextView;
      TextView unlockMessageTextView = ViewBindings.findChildViewById(rootView, id);
      if (unlockMessageTextView == null) {
        break missingId;
      }

      // Reached only when all five lookups found views; the root is cast to ConstraintLayout here.
      return new LockfileDialogBinding((ConstraintLayout) rootView, lockPasswordEditText,
          lockPasswordTextView, lockedFilenameTextView, unlockFileTextView, unlockMessageTextView);
    }
    // Converts the failing id to its resource name so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
