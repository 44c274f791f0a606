/*
 * Binds the fragment_msb_purchase layout: an icon, body and balance text views, and two buttons,
 * each with an info text view. inflate builds the layout and hands its root to bind. bind looks up
 * each child by id and throws on the first one absent; otherwise it returns an instance with all
 * fields set. fragmentMsbPurchase is not looked up like the others; it is the root view itself.
 */
package com.prilevio.guitarpro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilevio.guitarpro.R;

public final class FragmentMsbPurchaseBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Refers to the same object as rootView, because bind fills both from the one root. Changes made
   * through either reference affect the same view.
   */
  @NonNull
  public final ConstraintLayout fragmentMsbPurchase;

  @NonNull
  public final TextView msbPurchaseBalanceTextView;

  @NonNull
  public final TextView msbPurchaseBodyTextView;

  @NonNull
  public final Button msbPurchaseFirstButton;

  @NonNull
  public final TextView msbPurchaseFirstInfoTextView;

  @NonNull
  public final ImageView msbPurchaseIconImageView;

  @NonNull
  public final Button msbPurchaseSecondButton;

  @NonNull
  public final TextView msbPurchaseSecondInfoTextView;

  private FragmentMsbPurchaseBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout fragmentMsbPurchase,
      @NonNull TextView msbPurchaseBalanceTextView, @NonNull TextView msbPurchaseBodyTextView,
      @NonNull Button msbPurchaseFirstButton, @NonNull TextView msbPurchaseFirstInfoTextView,
      @NonNull ImageView msbPurchaseIconImageView, @NonNull Button msbPurchaseSecondButton,
      @NonNull TextView msbPurchaseSecondInfoTextView) {
    this.rootView = rootView;
    this.fragmentMsbPurchase = fragmentMsbPurchase;
    this.msbPurchaseBalanceTextView = msbPurchaseBalanceTextView;
    this.msbPurchaseBodyTextView = msbPurchaseBodyTextView;
    this.msbPurchaseFirstButton = msbPurchaseFirstButton;
    this.msbPurchaseFirstInfoTextView = msbPurchaseFirstInfoTextView;
    this.msbPurchaseIconImageView = msbPurchaseIconImageView;
    this.msbPurchaseSecondButton = msbPurchaseSecondButton;
    this.msbPurchaseSecondInfoTextView = msbPurchaseSecondInfoTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMsbPurchaseBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and no attach, so the returned root is detached and has no parent layout
    // parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMsbPurchaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false and adds the root by hand only when asked. A true
    // attachToParent with a null parent makes parent.addView throw NullPointerException.
    View root = inflater.inflate(R.layout.fragment_msb_purchase, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMsbPurchaseBinding bind(@NonNull View rootView) {
    int id;
    // Each step writes its id before the lookup, so a break leaves id naming the first missing
    // view. Checks stop there, and later ids are not tested.
    missingId: {
      // The root is assigned directly rather than found by id. It is cast before any child check,
      // so a root that is not a ConstraintLayout fails with ClassCastException even when every
      // child exists.
      ConstraintLayout fragmentMsbPurchase = (ConstraintLayout) rootView;

      id = R.id.msbPurchaseBalanceTextView;
      TextView msbPurchaseBalanceTextView = ViewBindings.findChildViewById(rootView, id);
      if (msbPurchaseBalanceTextView == null) {
        break missingId;
      }

      id = R.id.msbPurchaseBodyTextView;
      TextView msbPurchaseBodyTextView = ViewBindings.findChildViewById(rootView, id);
      if (msbPurchaseBodyTextView == null) {
        break missingId;
      }

      id = R.id.msbPurchaseFirstButton;
      Button msbPurchaseFirstButton = ViewBindings.findChildViewById(rootView, id);
      if (msbPurchaseFirstButton == null) {
        break missingId;
      }

      id = R.id.msbPurchaseFirstInfoTextView;
      TextView msbPurchaseFirstInfoTextView = ViewBindings.findChildViewById(rootView, id);
      if (msbPurchaseFirstInfoTextView == null) {
        break missingId;
      }

      id = R.id.msbPurchaseIconImageView;
      ImageView msbPurchaseIconImageView = ViewBindings.findChildViewById(rootView, id);
      if (msbPurchaseIconImageView == null) {
        break missingId;
      }

      id = R.id.msbPurchaseSecondButton;
      Button msbPurchaseSecondButton = ViewBindings.findChildViewById(rootView, id);
      if (msbPurchaseSecondButton == null) {
        break missingId;
      }

      id = R.id.msbPurchaseSecondInfoTextView;
      TextView msbPurchaseSecondInfoTextView = ViewBindings.findChildViewById(rootView, id);
      if (msbPurchaseSecondInfoTextView == null) {
        break missingId;
      }

      // Reached only after all seven child lookups succeed. rootView is cast again here, so both
      // constructor arguments are the same view.
      return new FragmentMsbPurchaseBinding((ConstraintLayout) rootView, fragmentMsbPurchase,
          msbPurchaseBalanceTextView, msbPurchaseBodyTextView, msbPurchaseFirstButton,
          msbPurchaseFirstInfoTextView, msbPurchaseIconImageView, msbPurchaseSecondButton,
          msbPurchaseSecondInfoTextView);
    }
    // Converts the numeric id left by the failed step into its resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
