/*
 * Binds the fragment_library_list_item layout, a ConstraintLayout holding a text view, a floating
 * action button and a recycler view, to public final fields. Both inflate overloads produce the
 * tree and call bind, which resolves each child once. The binding keeps only these references and
 * no other state, so it describes exactly the one view tree it was bound to.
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
import androidx.viewbinding.ViewBinding;

import com.prilevio.guitarpro.huawei.R;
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
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLibraryListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached first; when attachToParent is true the root is then appended as the
    // parent's last child through addView.
    View root = inflater.inflate(R.layout.fragment_library_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLibraryListItemBinding bind(@NonNull View rootView) {
    int id;
    // A missing text view ends the block before the button or recycler view are looked up, so id
    // names the text view; only when all three are found is the root cast and the instance built.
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

      id = R.id.song_recycler_view;
      RecyclerView songRecyclerView = rootView.findViewById(id);
      if (songRecyclerView == null) {
        break missingId;
      }

      return new FragmentLibraryListItemBinding((ConstraintLayout) rootView, emptyTextView, fab,
          songRecyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
