/*
 * Binds the account screen's scrolling root and its ten child views: one ImageView, one
 * LinearLayout and eight TextViews. bind resolves each id in field order. The first lookup that
 * returns null ends the search and becomes a NullPointerException naming that id, and the private
 * constructor runs only when all ten are found. inflate always funnels through bind, so both entry
 * points apply the same checks.
 */
package com.prilevio.guitarpro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilevio.guitarpro.R;

public final class FragmentMsbAccountBinding implements ViewBinding {
  /**
   * Typed as NestedScrollView, so getRoot returns that type without a cast by the caller. bind
   * enforces the type with its own cast.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final TextView msbAccountBalanceTextView;

  @NonNull
  public final TextView msbAccountBuyCreditsTextView;

  @NonNull
  public final ImageView msbAccountImageView;

  @NonNull
  public final LinearLayout msbAccountLinearLayout;

  @NonNull
  public final TextView msbAccountRenewSubscriptionTextView;

  @NonNull
  public final TextView msbAccountSignOutTextView;

  @NonNull
  public final TextView msbAccountSubscribedTextView;

  @NonNull
  public final TextView msbAccountTextView;

  @NonNull
  public final TextView msbAccountViewAccountTextView;

  @NonNull
  public final TextView msbAccountViewTabsTextView;

  private FragmentMsbAccountBinding(@NonNull NestedScrollView rootView,
      @NonNull TextView msbAccountBalanceTextView, @NonNull TextView msbAccountBuyCreditsTextView,
      @NonNull ImageView msbAccountImageView, @NonNull LinearLayout msbAccountLinearLayout,
      @NonNull TextView msbAccountRenewSubscriptionTextView,
      @NonNull TextView msbAccountSignOutTextView, @NonNull TextView msbAccountSubscribedTextView,
      @NonNull TextView msbAccountTextView, @NonNull TextView msbAccountViewAccountTextView,
      @NonNull TextView msbAccountViewTabsTextView) {
    this.rootView = rootView;
    this.msbAccountBalanceTextView = msbAccountBalanceTextView;
    this.msbAccountBuyCreditsTextView = msbAccountBuyCreditsTextView;
    this.msbAccountImageView = msbAccountImageView;
    this.msbAccountLinearLayout = msbAccountLinearLayout;
    this.msbAccountRenewSubscriptionTextView = msbAccountRenewSubscriptionTextView;
    this.msbAccountSignOutTextView = msbAccountSignOutTextView;
    this.msbAccountSubscribedTextView = msbAccountSubscribedTextView;
    this.msbAccountTextView = msbAccountTextView;
    this.msbAccountViewAccountTextView = msbAccountViewAccountTextView;
    this.msbAccountViewTabsTextView = msbAccountViewTabsTextView;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMsbAccountBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as passing a null parent and false: the view gets no parent layout params and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMsbAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the returned View is this layout's root rather than parent.
    // Attaching, when requested, is done on the next lines.
    View root = inflater.inflate(R.layout.fragment_msb_account, parent, false);
    // parent must be non-null whenever attachToParent is true, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMsbAccountBinding bind(@NonNull View rootView) {
    int id;
    // The ten lookups run in sequence, and each sets id before searching, so a break leaves id at
    // the failing view. For example, if msbAccountSignOutTextView is missing, the first five
    // lookups succeed, the sixth breaks, and the last four are never attempted.
    missingId: {
      id = R.id.msbAccountBalanceTextView;
      TextView msbAccountBalanceTextView = ViewBindings.findChildViewById(rootView, id);
      if (msbAccountBalanceTextView == null) {
        break missingId;
      }

      id = R.id.msbAccountBuyCreditsTextView;
      TextView msbAccountBuyCreditsTextView = ViewBindings.findChildViewById(rootView, id);
      if (msbAccountBuyCreditsTextView == null) {
        break missingId;
      }

      id = R.id.msbAccountImageView;
      ImageView msbAccountImageView = ViewBindings.findChildViewById(rootView, id);
      if (msbAccountImageView == null) {
        break missingId;
      }

      id = R.id.msbAccountLinearLayout;
      LinearLayout msbAccountLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (msbAccountLinearLayout == null) {
        break missingId;
      }

      id = R.id.msbAccountRenewSubscriptionTextView;
      TextView msbAccountRenewSubscriptionTextView = ViewBindings.findChildViewById(rootView, id);
      if (msbAccountRenewSubscriptionTextView == null) {
        break missingId;
      }

      id = R.id.msbAccountSignOutTextView;
      TextView msbAccountSignOutTextView = ViewBindings.findChildViewById(rootView, id);
      if (msbAccountSignOutTextView == null) {
        break missingId;
      }

      id = R.id.msbAccountSubscribedTextView;
      TextView msbAccountSubscribedTextView = ViewBindings.findChildViewById(rootView, id);
      if (msbAccountSubscribedTextView == null) {
        break missingId;
      }

      id = R.id.msbAccountTextView;
      TextView msbAccountTextView = ViewBindings.findChildViewById(rootView, id);
      if (msbAccountTextView == null) {
        break missingId;
      }

      id = R.id.msbAccountViewAccountTextView;
      TextView msbAccountViewAccountTextView = ViewBindings.findChildViewById(rootView, id);
      if (msbAccountViewAccountTextView == null) {
        break missingId;
      }

      id = R.id.msbAccountViewTabsTextView;
      TextView msbAccountViewTabsTextView = ViewBindings.findChildViewById(rootView, id);
      if (msbAccountViewTabsTextView == null) {
        break missingId;
      }

      // The cast requires the layout's top element to be a NestedScrollView. Arguments must match
      // the constructor's parameter order exactly. Eight of them are TextViews, so swapping two
      // would still compile but bind the wrong views to the wrong fields.
      return new FragmentMsbAccountBinding((NestedScrollView) rootView, msbAccountBalanceTextView,
          msbAccountBuyCreditsTextView, msbAccountImageView, msbAccountLinearLayout,
          msbAccountRenewSubscriptionTextView, msbAccountSignOutTextView,
          msbAccountSubscribedTextView, msbAccountTextView, msbAccountViewAccountTextView,
          msbAccountViewTabsTextView);
    }
    // getResourceName gives a readable resource name for the message. It throws
    // Resources.NotFoundException instead if the id has no resource entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
