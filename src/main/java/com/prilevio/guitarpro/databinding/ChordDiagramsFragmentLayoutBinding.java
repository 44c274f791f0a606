/*
 * Binds the chord diagrams fragment layout, rooted in a ChordDiagramsFragmentView, to four
 * children: a content layout, a scroll view, a scroll content layout and a separator. inflate
 * creates the tree from chord_diagrams_fragment_layout and hands it to bind. bind looks up the
 * four children in a fixed order and builds the binding only when all are present. Otherwise it
 * throws a NullPointerException naming the first one absent.
 */
package com.prilevio.guitarpro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.views.ChordDiagramsFragmentView;
import com.prilevio.guitarpro.views.ChordDiagramsScrollView;
import com.prilevio.guitarpro.views.IOSLinearLayout;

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
    // Inflates without a parent and without attaching; the caller places the returned root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChordDiagramsFragmentLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is passed with attach set to false so it can shape the layout params only. The
    // explicit addView below runs on request and needs a non-null parent.
    View root = inflater.inflate(R.layout.chord_diagrams_fragment_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChordDiagramsFragmentLayoutBinding bind(@NonNull View rootView) {
    // id holds the last view looked up, so a missing one can be reported by name.
    int id;
    // Each step overwrites id before its lookup. For example, if the first three lookups succeed
    // but the separator is absent, the error reports chord_diagram_separator.
    missingId: {
      id = R.id.chord_diagram_content;
      IOSLinearLayout chordDiagramContent = ViewBindings.findChildViewById(rootView, id);
      if (chordDiagramContent == null) {
        break missingId;
      }

      id = R.id.chord_diagram_scroll;
      ChordDiagramsScrollView chordDiagramScroll = ViewBindings.findChildViewById(rootView, id);
      if (chordDiagramScroll == null) {
        break missingId;
      }

      id = R.id.chord_diagram_scrollContent;
      IOSLinearLayout chordDiagramScrollContent = ViewBindings.findChildViewById(rootView, id);
      if (chordDiagramScrollContent == null) {
        break missingId;
      }

      id = R.id.chord_diagram_separator;
      IOSLinearLayout chordDiagramSeparator = ViewBindings.findChildViewById(rootView, id);
      if (chordDiagramSeparator == null) {
        break missingId;
      }

      // The cast throws ClassCastException when the root is not a ChordDiagramsFragmentView.
      return new ChordDiagramsFragmentLayoutBinding((ChordDiagramsFragmentView) rootView,
          chordDiagramContent, chordDiagramScroll, chordDiagramScrollContent, chordDiagramSeparator);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
