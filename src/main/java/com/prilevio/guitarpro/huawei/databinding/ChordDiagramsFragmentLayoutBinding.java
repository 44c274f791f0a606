/*
 * Binds the chord diagram fragment layout, rooted at a ChordDiagramsFragmentView, to its content
 * container, scroll view, scroll content and separator. inflate builds the tree and passes it to
 * bind, which checks the four children in that order and throws on the first one not found, so a
 * returned binding never holds a null field.
 */
package com.prilevio.guitarpro.huawei.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.prilevio.guitarpro.huawei.R;
import com.prilevio.guitarpro.huawei.views.ChordDiagramsFragmentView;
import com.prilevio.guitarpro.huawei.views.ChordDiagramsScrollView;
import com.prilevio.guitarpro.huawei.views.IOSLinearLayout;

public final class ChordDiagramsFragmentLayoutBinding implements ViewBinding {
  @NonNull
  private final ChordDiagramsFragmentView rootView;

  @NonNull
  public final IOSLinearLayout chordDiagramContent;

  @NonNull
  public final ChordDiagramsScrollView chordDiagramScroll;

  @NonNull
  public final IOSLinearLayout chordDiagramScrollContent;

  @NonNull
  public final IOSLinearLayout chordDiagramSeparator;

  /**
   * Private so a binding is only made by bind, after every child lookup has succeeded.
   */
  private ChordDiagramsFragmentLayoutBinding(@NonNull ChordDiagramsFragmentView rootView,
      @NonNull IOSLinearLayout chordDiagramContent,
      @NonNull ChordDiagramsScrollView chordDiagramScroll,
      @NonNull IOSLinearLayout chordDiagramScrollContent,
      @NonNull IOSLinearLayout chordDiagramSeparator) {
    this.rootView = rootView;
    this.chordDiagramContent = chordDiagramContent;
    this.chordDiagramScroll = chordDiagramScroll;
    this.chordDiagramScrollContent = chordDiagramScrollContent;
    this.chordDiagramSeparator = chordDiagramSeparator;
  }

  @Override
  @NonNull
  public ChordDiagramsFragmentView getRoot() {
    return rootView;
  }

  @NonNull
  public static ChordDiagramsFragmentLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChordDiagramsFragmentLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is given only for layout params; attachment is done by addView below, which requires
    // parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.chord_diagrams_fragment_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChordDiagramsFragmentLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // findViewById searches the root and its descendants, so these ids must be unique within
      // this layout for the right views to be picked.
      id = R.id.chord_diagram_content;
      IOSLinearLayout chordDiagramContent = rootView.findViewById(id);
      if (chordDiagramContent == null) {
        break missingId;
      }

      id = R.id.chord_diagram_scroll;
      ChordDiagramsScrollView chordDiagramScroll = rootView.findViewById(id);
      if (chordDiagramScroll == null) {
        break missingId;
      }

      id = R.id.chord_diagram_scrollContent;
      IOSLinearLayout chordDiagramScrollContent = rootView.findViewById(id);
      if (chordDiagramScrollContent == null) {
        break missingId;
      }

      id = R.id.chord_diagram_separator;
      IOSLinearLayout chordDiagramSeparator = rootView.findViewById(id);
      if (chordDiagramSeparator == null) {
        break missingId;
      }

      // The root must be a ChordDiagramsFragmentView or this cast throws ClassCastException.
      return new ChordDiagramsFragmentLayoutBinding((ChordDiagramsFragmentView) rootView,
          chordDiagramContent, chordDiagramScroll, chordDiagramScrollContent, chordDiagramSeparator);
    }
    // id still holds the failed lookup's value, so the message names the first missing child, for
    // example chord_diagram_scroll when only that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
