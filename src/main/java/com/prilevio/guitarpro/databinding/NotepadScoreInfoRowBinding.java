/*
 * Binds an info row made of a relative layout root, an editable text field and a text label. Both
 * inflate overloads inflate the row and hand it to bind. bind finds the text field and then the
 * label, and throws when either is absent.
 */
package com.prilevio.guitarpro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilevio.guitarpro.R;

public final class NotepadScoreInfoRowBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final EditText infoEditText;

  @NonNull
  public final TextView infoLabel;

  /**
   * Only bind calls this, after both lookups have returned non-null views.
   */
  private NotepadScoreInfoRowBinding(@NonNull RelativeLayout rootView,
      @NonNull EditText infoEditText, @NonNull TextView infoLabel) {
    this.rootView = rootView;
    this.infoEditText = infoEditText;
    this.infoLabel = infoLabel;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NotepadScoreInfoRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NotepadScoreInfoRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; the view is attached below only when
    // attachToParent is true, and a null parent must come with false.
    View root = inflater.inflate(R.layout.notepad_score_info_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotepadScoreInfoRowBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.info_editText;
      EditText infoEditText = ViewBindings.findChildViewById(rootView, id);
      if (infoEditText == null) {
        break missingId;
      }

      id = R.id.info_label;
      TextView infoLabel = ViewBindings.findChildViewById(rootView, id);
      if (infoLabel == null) {
        break missingId;
      }

      // A root that is not a RelativeLayout throws ClassCastException here, after both children
      // were found.
      return new NotepadScoreInfoRowBinding((RelativeLayout) rootView, infoEditText, infoLabel);
    }
    // Reached only by a break; id holds whichever of the two ids failed first, and the text field
    // is checked before the label.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
