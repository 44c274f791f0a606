/*
 * Collects the child views of the fragment_files_browser screen, rooted in a ConstraintLayout,
 * into public final fields so code using the screen reads them without further lookups. Both
 * inflate overloads inflate the layout detached, attach it to the parent only when asked, and then
 * call bind, which checks the children one by one before constructing the instance. Binding is all
 * or nothing: bind either returns an object holding every child or throws, so no field is left
 * null.
 */
package com.prilevio.guitarpro.huawei.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.prilevio.guitarpro.huawei.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class FragmentFilesBrowserBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed only as View, so callers get no widget-specific methods without a cast.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final Spinner externalStoragesList;

  @NonNull
  public final FloatingActionButton fab;

  @NonNull
  public final View fakeActionBar;

  /**
   * Found under the platform ID android.R.id.list rather than an app ID, so the layout must give
   * the list that framework ID.
   */
  @NonNull
  public final ListView list;

  @NonNull
  public final TextView pathTextView;

  @NonNull
  public final SwipeRefreshLayout swiperefresh;

  private FragmentFilesBrowserBinding(@NonNull ConstraintLayout rootView, @NonNull View divider,
      @NonNull Spinner externalStoragesList, @NonNull FloatingActionButton fab,
      @NonNull View fakeActionBar, @NonNull ListView list, @NonNull TextView pathTextView,
      @NonNull SwipeRefreshLayout swiperefresh) {
    this.rootView = rootView;
    this.divider = divider;
    this.externalStoragesList = externalStoragesList;
    this.fab = fab;
    this.fakeActionBar = fakeActionBar;
    this.list = list;
    this.pathTextView = pathTextView;
    this.swiperefresh = swiperefresh;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFilesBrowserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFilesBrowserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_files_browser, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFilesBrowserBinding bind(@NonNull View rootView) {
    int id;
    // Checks follow field order, so with several children absent only the first one is reported;
    // for example, with both the divider and the spinner missing, the message names the divider.
    missingId: {
      id = R.id.divider;
      View divider = rootView.findViewById(id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.externalStoragesList;
      Spinner externalStoragesList = rootView.findViewById(id);
      if (externalStoragesList == null) {
        break missingId;
      }

      id = R.id.fab;
      FloatingActionButton fab = rootView.findViewById(id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.fakeActionBar;
      View fakeActionBar = rootView.findViewById(id);
      if (fakeActionBar == null) {
        break missingId;
      }

      // If this platform-ID lookup fails, getResourceName resolves id in the framework package, so
      // the message names an android resource rather than an app one.
      id = android.R.id.list;
      ListView list = rootView.findViewById(id);
      if (list == null) {
        break missingId;
      }

      id = R.id.pathTextView;
      TextView pathTextView = rootView.findViewById(id);
      if (pathTextView == null) {
        break missingId;
      }

      id = R.id.swiperefresh;
      SwipeRefreshLayout swiperefresh = rootView.findViewById(id);
      if (swiperefresh == null) {
        break missingId;
      }

      return new FragmentFilesBrowserBinding((ConstraintLayout) rootView, divider,
          externalStoragesList, fab, fakeActionBar, list, pathTextView, swiperefresh);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
