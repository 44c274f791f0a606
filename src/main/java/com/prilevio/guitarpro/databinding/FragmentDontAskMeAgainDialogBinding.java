/*
 * Holds the views of a dialog layout: a SwitchCompat, a positive button and a text view, with the
 * ConstraintLayout root exposed a second time as frameLayout. The inflate overloads inflate the
 * layout and pass the root to bind. bind looks up the three children by id and returns the holder,
 * or throws a NullPointerException naming the first id not found.
 */
package com.prilevio.guitarpro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilevio.guitarpro.R;

public final class FragmentDontAskMeAgainDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final SwitchCompat dontAskAgainSwitch;

  /**
   * Set from the root view in bind, so this is the same object that getRoot returns, not a
   * separate child.
   */
  @NonNull
  public final ConstraintLayout frameLayout;

  @NonNull
  public final Button positiveButton;

  @NonNull
  public final TextView textView;

  private FragmentDontAskMeAgainDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull SwitchCompat dontAskAgainSwitch, @NonNull ConstraintLayout frameLayout,
      @NonNull Button positiveButton, @NonNull TextView textView) {
    this.rootView = rootView;
    this.dontAskAgainSwitch = dontAskAgainSwitch;
    this.frameLayout = frameLayout;
    this.positiveButton = positiveButton;
    this.textView = textView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDontAskMeAgainDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDontAskMeAgainDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_dont_ask_me_again_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDontAskMeAgainDialogBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.dontAskAgainSwitch;
      SwitchCompat dontAskAgainSwitch = ViewBindings.findChildViewById(rootView, id);
      if (dontAskAgainSwitch == null) {
        break missingId;
      }

      // The root is cast rather than looked up, which is why frameLayout gets no id check. A root
      // that is not a ConstraintLayout throws ClassCastException at this point, after the switch
      // was already found.
      ConstraintLayout frameLayout = (ConstraintLayout) rootView;

      id = R.id.positiveButton;
      Button positiveButton = ViewBindings.findChildViewById(rootView, id);
      if (positiveButton == null) {
        break missingId;
      }

      // textView is looked up last, so if both positiveButton and textView are missing, only
      // positiveButton is reported.
      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      return new FragmentDontAskMeAgainDialogBinding((ConstraintLayout) rootView, dontAskAgainSwitch,
          frameLayout, positiveButton, textView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
