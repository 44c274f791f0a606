/*
 * Binds the fragment_library screen, rooted in a ConstraintLayout, including a header section that
 * is itself wrapped in a FragmentLibraryHeaderBinding. The inflate overloads inflate the layout
 * and hand the tree to bind, which resolves each direct child, passes the header subtree to the
 * header binding's own bind, and constructs the instance once every lookup succeeds. Callers reach
 * the header's widgets through headerInclude rather than through this class.
 */
package com.prilevio.guitarpro.huawei.databinding;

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

import com.prilevio.guitarpro.huawei.R;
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
   * A nested binding instead of a plain view, so the header's own children are checked in the same
   * bind call as this screen's.
   */
  @NonNull
  public final FragmentLibraryHeaderBinding headerInclude;

  @NonNull
  public final RecyclerView songRecyclerView;

  @NonNull
  public final SwipeRefreshLayout swiperefresh;

  @NonNull
  public final TabLayout tabLayout;

  private FragmentLibraryBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView emptyTextView, @NonNull FloatingActionButton fab,
      @NonNull FragmentLibraryHeaderBinding headerInclude,
      @NonNull RecyclerView songRecyclerView, @NonNull SwipeRefreshLayout swiperefresh,
      @NonNull TabLayout tabLayout) {
    this.rootView = rootView;
    this.emptyTextView = emptyTextView;
    this.fab = fab;
    this.headerInclude = headerInclude;
    this.songRecyclerView = songRecyclerView;
    this.swiperefresh = swiperefresh;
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
    int id;
    missingId: {
      id = R.id.emptyTextView;
      TextView emptyTextView = rootView.findViewById(id);
      if (emptyTextView == null) {
        break missingId;
      }

      id = R.id.fab;
      FloatingActionButton fab = rootView.findViewById(id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.header_include;
      // The included header's root is found by the include ID and must then pass
      // FragmentLibraryHeaderBinding.bind, which also requires it to be a ConstraintLayout.
      View headerInclude = rootView.findViewById(id);
      if (headerInclude == null) {
        break missingId;
      }
      // If a child inside the header is missing, the nested bind throws its own exception here,
      // naming that header child, before the recycler view, refresh layout and tab layout are even
      // checked.
      FragmentLibraryHeaderBinding binding_headerInclude = FragmentLibraryHeaderBinding.bind(headerInclude);

      id = R.id.song_recycler_view;
      RecyclerView songRecyclerView = rootView.findViewById(id);
      if (songRecyclerView == null) {
        break missingId;
      }

      id = R.id.swiperefresh;
      SwipeRefreshLayout swiperefresh = rootView.findViewById(id);
      if (swiperefresh == null) {
        break missingId;
      }

      id = R.id.tabLayout;
      TabLayout tabLayout = rootView.findViewById(id);
      if (tabLayout == null) {
        break missingId;
      }

      return new FragmentLibraryBinding((ConstraintLayout) rootView, emptyTextView, fab,
          binding_headerInclude, songRecyclerView, swiperefresh, tabLayout);
    }
    // id holds the include ID here only when the include itself was absent; failures inside the
    // header throw from the nested bind and never reach this line.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
