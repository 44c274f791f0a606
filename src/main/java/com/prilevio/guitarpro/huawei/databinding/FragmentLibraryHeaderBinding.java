/*
 * Binds the fragment_library_header layout, whose root is a ConstraintLayout, to its buttons and
 * image buttons held as public final fields. The inflate overloads create the header on its own,
 * while FragmentLibraryBinding reuses bind on a header already inside its tree. bind finds each
 * button below the root and exposes the root twice, through getRoot and as libraryHeader, both
 * being the same object.
 */
package com.prilevio.guitarpro.huawei.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.prilevio.guitarpro.huawei.R;

public final class FragmentLibraryHeaderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton configureFolderImagebutton;

  /**
   * The same object as rootView, not a separate child view.
   */
  @NonNull
  public final ConstraintLayout libraryHeader;

  @NonNull
  public final ImageButton signOutImagebutton;

  @NonNull
  public final ImageButton synchroniseImagebutton;

  @NonNull
  public final Button userAccountButton;

  @NonNull
  public final ImageButton userAccountImagebutton;

  private FragmentLibraryHeaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton configureFolderImagebutton,
      @NonNull ConstraintLayout libraryHeader, @NonNull ImageButton signOutImagebutton,
      @NonNull ImageButton synchroniseImagebutton, @NonNull Button userAccountButton,
      @NonNull ImageButton userAccountImagebutton) {
    this.rootView = rootView;
    this.configureFolderImagebutton = configureFolderImagebutton;
    this.libraryHeader = libraryHeader;
    this.signOutImagebutton = signOutImagebutton;
    this.synchroniseImagebutton = synchroniseImagebutton;
    this.userAccountButton = userAccountButton;
    this.userAccountImagebutton = userAccountImagebutton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLibraryHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLibraryHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false lets the header take layout params from that container type
    // while staying detached until addView.
    View root = inflater.inflate(R.layout.fragment_library_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLibraryHeaderBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.configure_folder_imagebutton;
      ImageButton configureFolderImagebutton = rootView.findViewById(id);
      if (configureFolderImagebutton == null) {
        break missingId;
      }

      // The root is used directly instead of being looked up, so this step cannot take the
      // missing-view exit; a root that is not a ConstraintLayout throws ClassCastException here,
      // after the first image button has already been found.
      ConstraintLayout libraryHeader = (ConstraintLayout) rootView;

      id = R.id.sign_out_imagebutton;
      ImageButton signOutImagebutton = rootView.findViewById(id);
      if (signOutImagebutton == null) {
        break missingId;
      }

      id = R.id.synchronise_imagebutton;
      ImageButton synchroniseImagebutton = rootView.findViewById(id);
      if (synchroniseImagebutton == null) {
        break missingId;
      }

      id = R.id.user_account_button;
      Button userAccountButton = rootView.findViewById(id);
      if (userAccountButton == null) {
        break missingId;
      }

      id = R.id.user_account_imagebutton;
      ImageButton userAccountImagebutton = rootView.findViewById(id);
      if (userAccountImagebutton == null) {
        break missingId;
      }

      return new FragmentLibraryHeaderBinding((ConstraintLayout) rootView,
          configureFolderImagebutton, libraryHeader, signOutImagebutton, synchroniseImagebutton,
          userAccountButton, userAccountImagebutton);
    }
    // The message carries the full resource name from getResourceName, so a missing sign-out image
    // button is reported by its ID entry rather than as a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
