/*
 * Binds the lockfile_dialog layout, a ConstraintLayout root with one EditText,
 * lockPasswordEditText, and four TextViews. inflate builds the tree and hands it to bind, which
 * resolves all five children before the constructor runs, so every public field is non-null once
 * an instance exists. The NullPointerException thrown for a missing child names the first absent
 * ID.
 */
package com.prilevio.guitarpro.huawei.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.prilevio.guitarpro.huawei.R;

public final class LockfileDialogBinding implements ViewBinding {
  /**
   * Private root, returned by getRoot typed as ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The single EditText among the bound views; the other four are TextView fields.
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

  /**
   * Private; bind is its only caller.
   */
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

  /**
   * Detached inflation: no parent, so no parent layout parameters.
   */
  @NonNull
  public static LockfileDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true requires a non-null parent, since addView is called on it. Otherwise the
   * parent only supplies layout parameters to the root.
   */
  @NonNull
  public static LockfileDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.lockfile_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in field order, from lockPasswordEditText to unlockMessageTextView. For example,
   * if lockedFilenameTextView and unlockFileTextView are both missing, the third lookup breaks
   * first and only lockedFilenameTextView is reported. A root that is not a ConstraintLayout
   * causes a ClassCastException at the final cast.
   */
  @NonNull
  public static LockfileDialogBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.lockPasswordEditText;
      EditText lockPasswordEditText = rootView.findViewById(id);
      if (lockPasswordEditText == null) {
        break missingId;
      }

      id = R.id.lockPasswordTextView;
      TextView lockPasswordTextView = rootView.findViewById(id);
      if (lockPasswordTextView == null) {
        break missingId;
      }

      id = R.id.lockedFilenameTextView;
      TextView lockedFilenameTextView = rootView.findViewById(id);
      if (lockedFilenameTextView == null) {
        break missingId;
      }

      id = R.id.unlockFileTextView;
      TextView unlockFileTextView = rootView.findViewById(id);
      if (unlockFileTextView == null) {
        break missingId;
      }

      id = R.id.unlockMessageTextView;
      TextView unlockMessageTextView = rootView.findViewById(id);
      if (unlockMessageTextView == null) {
        break missingId;
      }

      return new LockfileDialogBinding((ConstraintLayout) rootView, lockPasswordEditText,
          lockPasswordTextView, lockedFilenameTextView, unlockFileTextView, unlockMessageTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
