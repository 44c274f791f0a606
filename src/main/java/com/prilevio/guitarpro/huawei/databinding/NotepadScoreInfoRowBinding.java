/*
 * Gives typed access to the views of the notepad_score_info_row layout: an editable field and its
 * label under a RelativeLayout root. Callers either inflate the layout through one of the two
 * inflate methods or pass an existing view to bind. Both paths end in bind, which looks up every
 * child by id and builds the instance only when all of them are found.
 */
package com.prilevio.guitarpro.huawei.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.prilevio.guitarpro.huawei.R;

public final class NotepadScoreInfoRowBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final EditText infoEditText;

  @NonNull
  public final TextView infoLabel;

  private NotepadScoreInfoRowBinding(@NonNull RelativeLayout rootView, @NonNull EditText infoEditText,
      @NonNull TextView infoLabel) {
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
    // Inflation never attaches directly. parent only supplies layout parameters, and the view is
    // added by hand below, so attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.notepad_score_info_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotepadScoreInfoRowBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.info_editText;
      EditText infoEditText = rootView.findViewById(id);
      if (infoEditText == null) {
        break missingId;
      }

      id = R.id.info_label;
      TextView infoLabel = rootView.findViewById(id);
      if (infoLabel == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root passed in is not a RelativeLayout.
      return new NotepadScoreInfoRowBinding((RelativeLayout) rootView, infoEditText, infoLabel);
    }
    // id still holds the lookup that failed, so the message names the first missing view in lookup
    // order. For example, if only the edit text exists, the message names the package-qualified
    // info_label resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
