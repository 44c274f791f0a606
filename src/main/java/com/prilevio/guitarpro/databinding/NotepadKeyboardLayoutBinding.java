/*
 * Wraps an inflated notepad keyboard layout and holds typed references to its buttons, so callers
 * can skip repeated id lookups. Each path to an instance ends in bind: both inflate overloads
 * create the view tree and then pass it to bind. bind looks up every button by id in a fixed
 * order, casts the root view, and calls the private constructor only once every lookup has
 * succeeded. The object never changes after that, and getRoot returns the same view that bind
 * received.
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
import com.prilevio.guitarpro.notepad.views.NotePadKeyboardButton;
import com.prilevio.guitarpro.notepad.views.NotePadKeyboardView;

/**
 * Every reference is final and set once, so a binding stays tied to the one view tree it was built
 * from; binding another tree needs a new bind call.
 */
public final class NotepadKeyboardLayoutBinding implements ViewBinding {
  /**
   * Backs getRoot; it holds the exact view passed to bind, cast to the keyboard view type.
   */
  @NonNull
  private final NotePadKeyboardView rootView;

  /**
   * Like every button field below, this is filled from bind and is never null in a built instance,
   * because bind throws before construction if any lookup returns null.
   */
  @NonNull
  public final NotePadKeyboardButton nkbAddBeat;

  @NonNull
  public final NotePadKeyboardButton nkbBar;

  @NonNull
  public final NotePadKeyboardButton nkbDeadNote;

  @NonNull
  public final NotePadKeyboardButton nkbDuplicateBeat;

  @NonNull
  public final NotePadKeyboardButton nkbEffect;

  /**
   * The ten buttons from here through nkbFret9 are looked up in numeric order in bind, so when
   * several are missing the lowest-numbered one is named in the error.
   */
  @NonNull
  public final NotePadKeyboardButton nkbFret0;

  @NonNull
  public final NotePadKeyboardButton nkbFret1;

  @NonNull
  public final NotePadKeyboardButton nkbFret2;

  @NonNull
  public final NotePadKeyboardButton nkbFret3;

  @NonNull
  public final NotePadKeyboardButton nkbFret4;

  @NonNull
  public final NotePadKeyboardButton nkbFret5;

  @NonNull
  public final NotePadKeyboardButton nkbFret6;

  @NonNull
  public final NotePadKeyboardButton nkbFret7;

  @NonNull
  public final NotePadKeyboardButton nkbFret8;

  @NonNull
  public final NotePadKeyboardButton nkbFret9;

  @NonNull
  public final NotePadKeyboardButton nkbMinus;

  @NonNull
  public final NotePadKeyboardButton nkbPadDown;

  @NonNull
  public final NotePadKeyboardButton nkbPadLeft;

  @NonNull
  public final NotePadKeyboardButton nkbPadRight;

  @NonNull
  public final NotePadKeyboardButton nkbPadUp;

  @NonNull
  public final NotePadKeyboardButton nkbPlus;

  @NonNull
  public final NotePadKeyboardButton nkbRemoveBeat;

  @NonNull
  public final NotePadKeyboardButton nkbRemoveNote;

  @NonNull
  public final NotePadKeyboardButton nkbRest;

  @NonNull
  public final NotePadKeyboardButton nkbTieNote;

  @NonNull
  public final NotePadKeyboardButton nkbTimes;

  /**
   * Holds the same object as rootView, since bind passes the one cast root view for both
   * parameters; it is a public alias of what getRoot returns.
   */
  @NonNull
  public final NotePadKeyboardView notepadKeyboardView;

  /**
   * Private, so bind is the only caller; the argument order must match the call in bind exactly,
   * because all the buttons share one type and a swap would still compile.
   */
  private NotepadKeyboardLayoutBinding(@NonNull NotePadKeyboardView rootView,
      @NonNull NotePadKeyboardButton nkbAddBeat, @NonNull NotePadKeyboardButton nkbBar,
      @NonNull NotePadKeyboardButton nkbDeadNote, @NonNull NotePadKeyboardButton nkbDuplicateBeat,
      @NonNull NotePadKeyboardButton nkbEffect, @NonNull NotePadKeyboardButton nkbFret0,
      @NonNull NotePadKeyboardButton nkbFret1, @NonNull NotePadKeyboardButton nkbFret2,
      @NonNull NotePadKeyboardButton nkbFret3, @NonNull NotePadKeyboardButton nkbFret4,
      @NonNull NotePadKeyboardButton nkbFret5, @NonNull NotePadKeyboardButton nkbFret6,
      @NonNull NotePadKeyboardButton nkbFret7, @NonNull NotePadKeyboardButton nkbFret8,
      @NonNull NotePadKeyboardButton nkbFret9, @NonNull NotePadKeyboardButton nkbMinus,
      @NonNull NotePadKeyboardButton nkbPadDown, @NonNull NotePadKeyboardButton nkbPadLeft,
      @NonNull NotePadKeyboardButton nkbPadRight, @NonNull NotePadKeyboardButton nkbPadUp,
      @NonNull NotePadKeyboardButton nkbPlus, @NonNull NotePadKeyboardButton nkbRemoveBeat,
      @NonNull NotePadKeyboardButton nkbRemoveNote, @NonNull NotePadKeyboardButton nkbRest,
      @NonNull NotePadKeyboardButton nkbTieNote, @NonNull NotePadKeyboardButton nkbTimes,
      @NonNull NotePadKeyboardView notepadKeyboardView) {
    this.rootView = rootView;
    this.nkbAddBeat = nkbAddBeat;
    this.nkbBar = nkbBar;
    this.nkbDeadNote = nkbDeadNote;
    this.nkbDuplicateBeat = nkbDuplicateBeat;
    this.nkbEffect = nkbEffect;
    this.nkbFret0 = nkbFret0;
    this.nkbFret1 = nkbFret1;
    this.nkbFret2 = nkbFret2;
    this.nkbFret3 = nkbFret3;
    this.nkbFret4 = nkbFret4;
    this.nkbFret5 = nkbFret5;
    this.nkbFret6 = nkbFret6;
    this.nkbFret7 = nkbFret7;
    this.nkbFret8 = nkbFret8;
    this.nkbFret9 = nkbFret9;
    this.nkbMinus = nkbMinus;
    this.nkbPadDown = nkbPadDown;
    this.nkbPadLeft = nkbPadLeft;
    this.nkbPadRight = nkbPadRight;
    this.nkbPadUp = nkbPadUp;
    this.nkbPlus = nkbPlus;
    this.nkbRemoveBeat = nkbRemoveBeat;
    this.nkbRemoveNote = nkbRemoveNote;
    this.nkbRest = nkbRest;
    this.nkbTieNote = nkbTieNote;
    this.nkbTimes = nkbTimes;
    this.notepadKeyboardView = notepadKeyboardView;
  }

  @Override
  @NonNull
  public NotePadKeyboardView getRoot() {
    // Returns the root without any lookup or copy, so repeated calls give the identical instance.
    return rootView;
  }

  @NonNull
  public static NotepadKeyboardLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and does not attach, so the root gets no layout params from a parent and the
    // caller must add it to a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NotepadKeyboardLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater build layout params from the
    // parent without adding the view, so attaching stays under the flag below.
    View root = inflater.inflate(R.layout.notepad_keyboard_layout, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null, or this call fails with a
      // NullPointerException after inflation.
      parent.addView(root);
    }
    // bind runs after any attach, so a missing child makes this throw even though the view has
    // already been added to parent.
    return bind(root);
  }

  @NonNull
  public static NotepadKeyboardLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by name.
    int id;
    // Any break leaves this block and skips the return, so control reaches the code after the
    // block only when a lookup has failed, with id still holding the id that failed.
    missingId: {
      id = R.id.nkbAddBeat;
      // The lookup searches beneath rootView for the id and gives null rather than throwing when
      // nothing matches, which is what makes the null checks and breaks work.
      NotePadKeyboardButton nkbAddBeat = ViewBindings.findChildViewById(rootView, id);
      if (nkbAddBeat == null) {
        break missingId;
      }

      id = R.id.nkbBar;
      NotePadKeyboardButton nkbBar = ViewBindings.findChildViewById(rootView, id);
      if (nkbBar == null) {
        break missingId;
      }

      id = R.id.nkbDeadNote;
      NotePadKeyboardButton nkbDeadNote = ViewBindings.findChildViewById(rootView, id);
      if (nkbDeadNote == null) {
        break missingId;
      }

      id = R.id.nkbDuplicateBeat;
      NotePadKeyboardButton nkbDuplicateBeat = ViewBindings.findChildViewById(rootView, id);
      if (nkbDuplicateBeat == null) {
        break missingId;
      }

      id = R.id.nkbEffect;
      NotePadKeyboardButton nkbEffect = ViewBindings.findChildViewById(rootView, id);
      if (nkbEffect == null) {
        break missingId;
      }

      // Lookups stop at the first null, so later ids are never searched; the error names only one
      // missing view even if several are absent.
      id = R.id.nkbFret0;
      NotePadKeyboardButton nkbFret0 = ViewBindings.findChildViewById(rootView, id);
      if (nkbFret0 == null) {
        break missingId;
      }

      id = R.id.nkbFret1;
      NotePadKeyboardButton nkbFret1 = ViewBindings.findChildViewById(rootView, id);
      if (nkbFret1 == null) {
        break missingId;
      }

      id = R.id.nkbFret2;
      NotePadKeyboardButton nkbFret2 = ViewBindings.findChildViewById(rootView, id);
      if (nkbFret2 == null) {
        break missingId;
      }

      id = R.id.nkbFret3;
      NotePadKeyboardButton nkbFret3 = ViewBindings.findChildViewById(rootView, id);
      if (nkbFret3 == null) {
        break missingId;
      }

      id = R.id.nkbFret4;
      NotePadKeyboardButton nkbFret4 = ViewBindings.findChildViewById(rootView, id);
      if (nkbFret4 == null) {
        break missingId;
      }

      id = R.id.nkbFret5;
      NotePadKeyboardButton nkbFret5 = ViewBindings.findChildViewById(rootView, id);
      if (nkbFret5 == null) {
        break missingId;
      }

      id = R.id.nkbFret6;
      NotePadKeyboardButton nkbFret6 = ViewBindings.findChildViewById(rootView, id);
      if (nkbFret6 == null) {
        break missingId;
      }

      id = R.id.nkbFret7;
      NotePadKeyboardButton nkbFret7 = ViewBindings.findChildViewById(rootView, id);
      if (nkbFret7 == null) {
        break missingId;
      }

      id = R.id.nkbFret8;
      NotePadKeyboardButton nkbFret8 = ViewBindings.findChildViewById(rootView, id);
      if (nkbFret8 == null) {
        break missingId;
      }

      id = R.id.nkbFret9;
      NotePadKeyboardButton nkbFret9 = ViewBindings.findChildViewById(rootView, id);
      if (nkbFret9 == null) {
        break missingId;
      }

      id = R.id.nkbMinus;
      NotePadKeyboardButton nkbMinus = ViewBindings.findChildViewById(rootView, id);
      if (nkbMinus == null) {
        break missingId;
      }

      id = R.id.nkbPadDown;
      NotePadKeyboardButton nkbPadDown = ViewBindings.findChildViewById(rootView, id);
      if (nkbPadDown == null) {
        break missingId;
      }

      id = R.id.nkbPadLeft;
      NotePadKeyboardButton nkbPadLeft = ViewBindings.findChildViewById(rootView, id);
      if (nkbPadLeft == null) {
        break missingId;
      }

      id = R.id.nkbPadRight;
      NotePadKeyboardButton nkbPadRight = ViewBindings.findChildViewById(rootView, id);
      if (nkbPadRight == null) {
        break missingId;
      }

      id = R.id.nkbPadUp;
      NotePadKeyboardButton nkbPadUp = ViewBindings.findChildViewById(rootView, id);
      if (nkbPadUp == null) {
        break missingId;
      }

      id = R.id.nkbPlus;
      NotePadKeyboardButton nkbPlus = ViewBindings.findChildViewById(rootView, id);
      if (nkbPlus == null) {
        break missingId;
      }

      id = R.id.nkbRemoveBeat;
      NotePadKeyboardButton nkbRemoveBeat = ViewBindings.findChildViewById(rootView, id);
      if (nkbRemoveBeat == null) {
        break missingId;
      }

      id = R.id.nkbRemoveNote;
      NotePadKeyboardButton nkbRemoveNote = ViewBindings.findChildViewById(rootView, id);
      if (nkbRemoveNote == null) {
        break missingId;
      }

      id = R.id.nkbRest;
      NotePadKeyboardButton nkbRest = ViewBindings.findChildViewById(rootView, id);
      if (nkbRest == null) {
        break missingId;
      }

      id = R.id.nkbTieNote;
      NotePadKeyboardButton nkbTieNote = ViewBindings.findChildViewById(rootView, id);
      if (nkbTieNote == null) {
        break missingId;
      }

      id = R.id.nkbTimes;
      NotePadKeyboardButton nkbTimes = ViewBindings.findChildViewById(rootView, id);
      if (nkbTimes == null) {
        break missingId;
      }

      // This cast runs only after all lookups succeed, so a layout with a wrong root type and a
      // missing child reports the missing child first; a wrong root type alone throws
      // ClassCastException here.
      NotePadKeyboardView notepadKeyboardView = (NotePadKeyboardView) rootView;

      // The root is cast a second time for the rootView parameter, so rootView and
      // notepadKeyboardView end up as the same object.
      return new NotepadKeyboardLayoutBinding((NotePadKeyboardView) rootView, nkbAddBeat, nkbBar,
          nkbDeadNote, nkbDuplicateBeat, nkbEffect, nkbFret0, nkbFret1, nkbFret2, nkbFret3, nkbFret4,
          nkbFret5, nkbFret6, nkbFret7, nkbFret8, nkbFret9, nkbMinus, nkbPadDown, nkbPadLeft,
          nkbPadRight, nkbPadUp, nkbPlus, nkbRemoveBeat, nkbRemoveNote, nkbRest, nkbTieNote,
          nkbTimes, notepadKeyboardView);
    }
    // For example, if nkbBar is the first null lookup, id equals R.id.nkbBar here, and the
    // resource name comes back in package:type/entry form ending in id/nkbBar.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws instead of returning a partial binding, which keeps every public field non-null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
