/*
 * Holds the single list view of the RelativeLayout-rooted fragment_custom_list layout, giving
 * callers the root through getRoot and the list through a public final field. Both inflate
 * overloads end in bind, which needs the list present and the root to be a RelativeLayout, so
 * inflating and binding an existing tree share one checking path.
 */
package com.prilevio.guitarpro.huawei.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.prilevio.guitarpro.huawei.R;

public final class FragmentCustomListBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ListView customListView;

  private FragmentCustomListBinding(@NonNull RelativeLayout rootView,
      @NonNull ListView customListView) {
    this.rootView = rootView;
    this.customListView = customListView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCustomListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCustomListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_custom_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCustomListBinding bind(@NonNull View rootView) {
    int id;
    // With one required child the block has a single exit; if the list view is absent, id still
    // holds its ID and that resource name goes into the NullPointerException message.
    missingId: {
      id = R.id.custom_list_view;
      ListView customListView = rootView.findViewById(id);
      if (customListView == null) {
        break missingId;
      }

      return new FragmentCustomListBinding((RelativeLayout) rootView, customListView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
