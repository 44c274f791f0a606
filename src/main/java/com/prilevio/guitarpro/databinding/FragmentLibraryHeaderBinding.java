/*
 * Holds direct references to the views of the library header layout, so callers do not have to
 * look them up again. inflate builds the layout and passes its root to bind. bind looks up each
 * required child by id and stops at the first one it cannot find: it either constructs the binding
 * or throws, naming that id. Every field is final and set once in the private constructor, so the
 * only way to get a binding is through bind or inflate.
 */
package com.prilevio.guitarpro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilevio.guitarpro.R;

public final class FragmentLibraryHeaderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton clearFolderImagebutton;

  @NonNull
  public final ImageButton configureFolderImagebutton;

  /**
   * libraryHeader is the same object as the root view, cast in bind, and not a separate child
   * found by id.
   */
  @NonNull
  public final ConstraintLayout libraryHeader;

  @NonNull
  public final TextView signInTextview;

  @NonNull
  public final ImageButton signOutImagebutton;

  @NonNull
  public final ImageButton synchroniseImagebutton;

  @NonNull
  public final Button userAccountButton;

  private FragmentLibraryHeaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton clearFolderImagebutton,
      @NonNull ImageButton configureFolderImagebutton, @NonNull ConstraintLayout libraryHeader,
      @NonNull TextView signInTextview, @NonNull ImageButton signOutImagebutton,
      @NonNull ImageButton synchroniseImagebutton, @NonNull Button userAccountButton) {
    this.rootView = rootView;
    this.clearFolderImagebutton = clearFolderImagebutton;
    this.configureFolderImagebutton = configureFolderImagebutton;
    this.libraryHeader = libraryHeader;
    this.signInTextview = signInTextview;
    this.signOutImagebutton = signOutImagebutton;
    this.synchroniseImagebutton = synchroniseImagebutton;
    this.userAccountButton = userAccountButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLibraryHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent, so the root gets no parent layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLibraryHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, because with true the inflater returns the parent instead
    // of this layout's root, and bind needs the root itself. When parent is non-null it still
    // supplies layout params.
    View root = inflater.inflate(R.layout.fragment_library_header, parent, false);
    // When attachToParent is true, parent is dereferenced here, so callers must pass a non-null
    // parent in that case.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLibraryHeaderBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id before searching, so after a break id holds the first view that was not
    // found, and the later lookups are skipped. For example, if sign_in_textview is absent, the
    // clear and configure lookups succeed, the break happens at that step, and the exception names
    // sign_in_textview.
    missingId: {
      id = R.id.clear_folder_imagebutton;
      ImageButton clearFolderImagebutton = ViewBindings.findChildViewById(rootView, id);
      if (clearFolderImagebutton == null) {
        break missingId;
      }

      id = R.id.configure_folder_imagebutton;
      ImageButton configureFolderImagebutton = ViewBindings.findChildViewById(rootView, id);
      if (configureFolderImagebutton == null) {
        break missingId;
      }

      // The root is cast rather than looked up. A root that is not a ConstraintLayout throws
      // ClassCastException here, before the remaining ids are checked.
      ConstraintLayout libraryHeader = (ConstraintLayout) rootView;

      id = R.id.sign_in_textview;
      TextView signInTextview = ViewBindings.findChildViewById(rootView, id);
      if (signInTextview == null) {
        break missingId;
      }

      id = R.id.sign_out_imagebutton;
      ImageButton signOutImagebutton = ViewBindings.findChildViewById(rootView, id);
      if (signOutImagebutton == null) {
        break missingId;
      }

      id = R.id.synchronise_imagebutton;
      ImageButton synchroniseImagebutton = ViewBindings.findChildViewById(rootView, id);
      if (synchroniseImagebutton == null) {
        break missingId;
      }

      id = R.id.user_account_button;
      Button userAccountButton = ViewBindings.findChildViewById(rootView, id);
      if (userAccountButton == null) {
        break missingId;
      }

      return new FragmentLibraryHeaderBinding((ConstraintLayout) rootView, clearFolderImagebutton,
          configureFolderImagebutton, libraryHeader, signInTextview, signOutImagebutton,
          synchroniseImagebutton, userAccountButton);
    }
    // getResourceName turns the numeric id into its readable resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
