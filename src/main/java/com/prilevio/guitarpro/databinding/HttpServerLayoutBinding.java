/*
 * Binds the http_server_layout layout, whose root is a LinearLayout with two TextViews,
 * IPAddressTextView and IPDescriptionTextView. inflate creates the tree and passes it to bind.
 * bind checks both ids in order and, if either is absent, throws with that id's resource name.
 */
package com.prilevio.guitarpro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilevio.guitarpro.R;

public final class HttpServerLayoutBinding implements ViewBinding {
  /**
   * Typed as LinearLayout here and in getRoot, unlike the ConstraintLayout roots of the other
   * bindings in this package. bind casts to it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView IPAddressTextView;

  @NonNull
  public final TextView IPDescriptionTextView;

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

  @NonNull
  public static HttpServerLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so parent supplies only layout parameters; the root is added to parent
    // only when attachToParent is true.
    View root = inflater.inflate(R.layout.http_server_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HttpServerLayoutBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so a break leaves it holding the first id, in order, that had
    // no matching view.
    missingId: {
      id = R.id.IPAddressTextView;
      TextView IPAddressTextView = ViewBindings.findChildViewById(rootView, id);
      if (IPAddressTextView == null) {
        break missingId;
      }

      id = R.id.IPDescriptionTextView;
      TextView IPDescriptionTextView = ViewBindings.findChildViewById(rootView, id);
      if (IPDescriptionTextView == null) {
        break missingId;
      }

      return new HttpServerLayoutBinding((LinearLayout) rootView, IPAddressTextView,
          IPDescriptionTextView);
    }
    // Converts the missing id to its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
