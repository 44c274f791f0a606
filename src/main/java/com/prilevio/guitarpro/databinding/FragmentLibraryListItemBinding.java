/*
 * Binds the library list layout's empty-state text, floating action button and song RecyclerView
 * to fields. inflate produces the root and passes it to bind, which resolves the three ids in
 * order and then either returns a binding or throws, naming the first absent id.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilevio.guitarpro.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class FragmentLibraryListItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView emptyTextView;

  @NonNull
  public final FloatingActionButton fab;

  @NonNull
  public final RecyclerView songRecyclerView;

  private FragmentLibraryListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView emptyTextView, @NonNull FloatingActionButton fab,
      @NonNull RecyclerView songRecyclerView) {
    this.rootView = rootView;
    this.emptyTextView = emptyTextView;
    this.fab = fab;
    this.songRecyclerView = songRecyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLibraryListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the view is neither attached nor given parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLibraryListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view the layout root instead of parent. The root is added
    // below only when attachToParent is true, and that case needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_library_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLibraryListItemBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets any failed lookup jump to the single throw below with id still set to
    // that view. For example, a layout without fab breaks after emptyTextView succeeds and reports
    // fab.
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

      id = R.id.song_recycler_view;
      RecyclerView songRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (songRecyclerView == null) {
        break missingId;
      }

      // This cast requires the layout's top element to be a ConstraintLayout. Otherwise a
      // ClassCastException is thrown after all three lookups have passed.
      return new FragmentLibraryListItemBinding((ConstraintLayout) rootView, emptyTextView, fab,
          songRecyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
