/*
 * Holds the views of a library layout: an empty-state text view, a floating action button, a song
 * RecyclerView, a swipe-refresh container and a TabLayout, plus two child views wrapped in their
 * own binding classes. The inflate overloads inflate the layout and pass the root to bind. bind
 * looks up each child in a fixed order, and for header_include and msbErrorLayout it hands the
 * found view to that class's bind. The holder is returned only when every lookup here finds a view
 * and neither nested bind call throws.
 */
package com.prilevio.guitarpro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilevio.guitarpro.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

public final class FragmentLibraryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView emptyTextView;

  @NonNull
  public final FloatingActionButton fab;

  /**
   * Wraps the view found under header_include; it is held as a binding object rather than as a
   * View.
   */
  @NonNull
  public final FragmentLibraryHeaderBinding headerInclude;

  @NonNull
  public final FragmentLibraryMsbErrorLayoutBinding msbErrorLayout;

  @NonNull
  public final RecyclerView songRecyclerView;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final TabLayout tabLayout;

  private FragmentLibraryBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView emptyTextView, @NonNull FloatingActionButton fab,
      @NonNull FragmentLibraryHeaderBinding headerInclude,
      @NonNull FragmentLibraryMsbErrorLayoutBinding msbErrorLayout,
      @NonNull RecyclerView songRecyclerView, @NonNull SwipeRefreshLayout swipeRefresh,
      @NonNull TabLayout tabLayout) {
    this.rootView = rootView;
    this.emptyTextView = emptyTextView;
    this.fab = fab;
    this.headerInclude = headerInclude;
    this.msbErrorLayout = msbErrorLayout;
    this.songRecyclerView = songRecyclerView;
    this.swipeRefresh = swipeRefresh;
    this.tabLayout = tabLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLibraryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLibraryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_library, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLibraryBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.emptyTextView;
      TextView emptyTextView = ViewBindings.findChildViewById(rootView, id);
      if (emptyTextView == null) {
        break missingId;
      }

      id = R.id.fab;
      FloatingActionButton fab = ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.header_include;
      // The include's root is found as a plain View by the id set on the include, then handed to
      // FragmentLibraryHeaderBinding.bind. Anything that call throws propagates out of this method
      // before msbErrorLayout is looked up.
      View headerInclude = ViewBindings.findChildViewById(rootView, id);
      if (headerInclude == null) {
        break missingId;
      }
      FragmentLibraryHeaderBinding binding_headerInclude = FragmentLibraryHeaderBinding.bind(headerInclude);

      id = R.id.msbErrorLayout;
      View msbErrorLayout = ViewBindings.findChildViewById(rootView, id);
      if (msbErrorLayout == null) {
        break missingId;
      }
      // Bound right after its lookup, so a failure in this nested bind happens before
      // song_recycler_view, swipe_refresh and tabLayout are checked.
      FragmentLibraryMsbErrorLayoutBinding binding_msbErrorLayout = FragmentLibraryMsbErrorLayoutBinding.bind(msbErrorLayout);

      id = R.id.song_recycler_view;
      RecyclerView songRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (songRecyclerView == null) {
        break missingId;
      }

      id = R.id.swipe_refresh;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = R.id.tabLayout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      // The holder stores the nested binding objects, not the raw included views, and the root
      // must be a ConstraintLayout for the cast to succeed.
      return new FragmentLibraryBinding((ConstraintLayout) rootView, emptyTextView, fab,
          binding_headerInclude, binding_msbErrorLayout, songRecyclerView, swipeRefresh, tabLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
