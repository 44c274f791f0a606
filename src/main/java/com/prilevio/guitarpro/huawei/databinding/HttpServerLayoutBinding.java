/*
 * Binds the http_server_layout layout: a LinearLayout root with two required TextViews,
 * IPAddressTextView and IPDescriptionTextView. Creation always goes through bind, either directly
 * or via inflate, and fails with a NullPointerException naming the first ID not found.
 */
package com.prilevio.guitarpro.huawei.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.prilevio.guitarpro.huawei.R;

public final class HttpServerLayoutBinding implements ViewBinding {
  /**
   * Root kept private and returned by getRoot as a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView IPAddressTextView;

  @NonNull
  public final TextView IPDescriptionTextView;

  /**
   * Called only by bind, once both TextViews are known to be non-null.
   */
  private HttpServerLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull TextView IPAddressTextView, @NonNull TextView IPDescriptionTextView) {
    this.rootView = rootView;
    this.IPAddressTextView = IPAddressTextView;
    this.IPDescriptionTextView = IPDescriptionTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HttpServerLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true requires a non-null parent because addView is called on it. With false,
   * the parent, if any, only supplies layout parameters.
   */
  @NonNull
  public static HttpServerLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.http_server_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * IPAddressTextView is checked before IPDescriptionTextView, so when only the second is missing
   * the thrown message names IPDescriptionTextView. The final cast throws ClassCastException if
   * the root is not a LinearLayout.
   */
  @NonNull
  public static HttpServerLayoutBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.IPAddressTextView;
      TextView IPAddressTextView = rootView.findViewById(id);
      if (IPAddressTextView == null) {
        break missingId;
      }

      id = R.id.IPDescriptionTextView;
      TextView IPDescriptionTextView = rootView.findViewById(id);
      if (IPDescriptionTextView == null) {
        break missingId;
      }

      return new HttpServerLayoutBinding((LinearLayout) rootView, IPAddressTextView,
          IPDescriptionTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
