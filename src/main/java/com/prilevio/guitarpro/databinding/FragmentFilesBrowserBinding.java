/*
 * Holds the views of a file-browser layout: a spinner, a list, a path text view, a swipe-refresh
 * container, a floating action button and two plain views. The inflate overloads inflate the
 * layout and pass its root to bind, which can also take a view inflated elsewhere. bind looks up
 * the seven children in a fixed order and builds the holder only if every one is found. Otherwise
 * it throws a NullPointerException that names the first id not found.
 */
package com.prilevio.guitarpro.databinding;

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
import androidx.viewbinding.ViewBindings;

import com.prilevio.guitarpro.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class FragmentFilesBrowserBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * divider and fakeActionBar are typed only as View, so the binding gives no widget-specific
   * access to them.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final Spinner externalStoragesList;

  @NonNull
  public final FloatingActionButton fab;

  @NonNull
  public final View fakeActionBar;

  @NonNull
  public final ListView list;

  @NonNull
  public final TextView pathTextView;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  private FragmentFilesBrowserBinding(@NonNull ConstraintLayout rootView, @NonNull View divider,
      @NonNull Spinner externalStoragesList, @NonNull FloatingActionButton fab,
      @NonNull View fakeActionBar, @NonNull ListView list, @NonNull TextView pathTextView,
      @NonNull SwipeRefreshLayout swipeRefresh) {
    this.rootView = rootView;
    this.divider = divider;
    this.externalStoragesList = externalStoragesList;
    this.fab = fab;
    this.fakeActionBar = fakeActionBar;
    this.list = list;
    this.pathTextView = pathTextView;
    this.swipeRefresh = swipeRefresh;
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
    // Attaching happens before bind, so a failed lookup throws after the view has already been
    // added to parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFilesBrowserBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.externalStoragesList;
      Spinner externalStoragesList = ViewBindings.findChildViewById(rootView, id);
      if (externalStoragesList == null) {
        break missingId;
      }

      id = R.id.fab;
      FloatingActionButton fab = ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.fakeActionBar;
      View fakeActionBar = ViewBindings.findChildViewById(rootView, id);
      if (fakeActionBar == null) {
        break missingId;
      }

      // The list uses the platform id android.R.id.list instead of an id from the app's R class.
      // If it is missing, getResourceName yields a name in the android package rather than the
      // app's.
      id = android.R.id.list;
      ListView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.pathTextView;
      TextView pathTextView = ViewBindings.findChildViewById(rootView, id);
      if (pathTextView == null) {
        break missingId;
      }

      // Checked last, so a missing swipe_refresh is reported only once the six earlier lookups
      // have succeeded.
      id = R.id.swipe_refresh;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout. The cast runs only after all seven lookups succeed,
      // so a missing child is reported before any ClassCastException.
      return new FragmentFilesBrowserBinding((ConstraintLayout) rootView, divider,
          externalStoragesList, fab, fakeActionBar, list, pathTextView, swipeRefresh);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
