/*
 * Wraps the note pad keyboard layout, whose root is a NotePadKeyboardView, and gives typed access
 * to its twenty-six NotePadKeyboardButton children. inflate creates the tree detached and attaches
 * it only when asked; every path ends in bind. bind finds the buttons one by one in a fixed order
 * inside a labeled block and records each ID first, so the first button not found is named in the
 * thrown NullPointerException. The keyboard view field is filled from the root itself, making it
 * the same object that getRoot returns.
 */
package com.prilevio.guitarpro.huawei.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.prilevio.guitarpro.huawei.R;
import com.prilevio.guitarpro.huawei.notepad.views.NotePadKeyboardButton;
import com.prilevio.guitarpro.huawei.notepad.views.NotePadKeyboardView;

public final class NotepadKeyboardLayoutBinding implements ViewBinding {
  /**
   * Root of the inflated tree, also stored as notepadKeyboardView.
   */
  @NonNull
  private final NotePadKeyboardView rootView;

  /**
   * All button fields are required: bind either finds every one of them or throws, so none is ever
   * null on a built binding.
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
   * The ten fields nkbFret0 to nkbFret9 hold one button each for the digits 0 to 9, found by IDs
   * of the same names.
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

  /**
   * nkbMinus and nkbPlus are found by their own IDs like the other buttons; no link between them
   * is made here.
   */
  @NonNull
  public final NotePadKeyboardButton nkbMinus;

  /**
   * The four pad buttons, down, left, right and up, are separate children looked up by their own
   * IDs.
   */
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

  /**
   * nkbRemoveBeat and nkbRemoveNote are distinct views under distinct IDs, checked in that order
   * by bind.
   */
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
   * Set from the root cast in bind, not from a child lookup, so it is the same object as rootView.
   */
  @NonNull
  public final NotePadKeyboardView notepadKeyboardView;

  /**
   * Takes the root, the twenty-six buttons in bind's lookup order, and the keyboard view; argument
   * order must match exactly, since most parameters share one type and a swap would not be caught
   * by the compiler.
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

  /**
   * Returns the root with its specific NotePadKeyboardView type, narrowing the View declared by
   * ViewBinding.
   */
  @Override
  @NonNull
  public NotePadKeyboardView getRoot() {
    return rootView;
  }

  /**
   * Convenience form that inflates with no parent and no attaching.
   */
  @NonNull
  public static NotepadKeyboardLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NotepadKeyboardLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent with false gives the root matching layout params while leaving
    // attaching to the explicit addView, which needs a non-null parent when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.notepad_keyboard_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotepadKeyboardLayoutBinding bind(@NonNull View rootView) {
    // Holds the ID of the button being searched for, so after a break it names the missing one.
    int id;
    // Any null lookup breaks out of this block, skipping all later buttons and the return, and
    // falls through to the exception.
    missingId: {
      // Example: if nkbAddBeat is absent, id stays R.id.nkbAddBeat at the break and the exception
      // names that resource without checking the other twenty-five.
      id = R.id.nkbAddBeat;
      NotePadKeyboardButton nkbAddBeat = rootView.findViewById(id);
      if (nkbAddBeat == null) {
        break missingId;
      }

      id = R.id.nkbBar;
      NotePadKeyboardButton nkbBar = rootView.findViewById(id);
      if (nkbBar == null) {
        break missingId;
      }

      id = R.id.nkbDeadNote;
      NotePadKeyboardButton nkbDeadNote = rootView.findViewById(id);
      if (nkbDeadNote == null) {
        break missingId;
      }

      id = R.id.nkbDuplicateBeat;
      NotePadKeyboardButton nkbDuplicateBeat = rootView.findViewById(id);
      if (nkbDuplicateBeat == null) {
        break missingId;
      }

      id = R.id.nkbEffect;
      NotePadKeyboardButton nkbEffect = rootView.findViewById(id);
      if (nkbEffect == null) {
        break missingId;
      }

      // The ten digit buttons are checked in ascending order from 0 to 9; a missing nkbFret3 stops
      // the search before nkbFret4 to nkbFret9 are tried.
      id = R.id.nkbFret0;
      NotePadKeyboardButton nkbFret0 = rootView.findViewById(id);
      if (nkbFret0 == null) {
        break missingId;
      }

      id = R.id.nkbFret1;
      NotePadKeyboardButton nkbFret1 = rootView.findViewById(id);
      if (nkbFret1 == null) {
        break missingId;
      }

      id = R.id.nkbFret2;
      NotePadKeyboardButton nkbFret2 = rootView.findViewById(id);
      if (nkbFret2 == null) {
        break missingId;
      }

      id = R.id.nkbFret3;
      NotePadKeyboardButton nkbFret3 = rootView.findViewById(id);
      if (nkbFret3 == null) {
        break missingId;
      }

      id = R.id.nkbFret4;
      NotePadKeyboardButton nkbFret4 = rootView.findViewById(id);
      if (nkbFret4 == null) {
        break missingId;
      }

      id = R.id.nkbFret5;
      NotePadKeyboardButton nkbFret5 = rootView.findViewById(id);
      if (nkbFret5 == null) {
        break missingId;
      }

      id = R.id.nkbFret6;
      NotePadKeyboardButton nkbFret6 = rootView.findViewById(id);
      if (nkbFret6 == null) {
        break missingId;
      }

      id = R.id.nkbFret7;
      NotePadKeyboardButton nkbFret7 = rootView.findViewById(id);
      if (nkbFret7 == null) {
        break missingId;
      }

      id = R.id.nkbFret8;
      NotePadKeyboardButton nkbFret8 = rootView.findViewById(id);
      if (nkbFret8 == null) {
        break missingId;
      }

      id = R.id.nkbFret9;
      NotePadKeyboardButton nkbFret9 = rootView.findViewById(id);
      if (nkbFret9 == null) {
        break missingId;
      }

      id = R.id.nkbMinus;
      NotePadKeyboardButton nkbMinus = rootView.findViewById(id);
      if (nkbMinus == null) {
        break missingId;
      }

      // The pad buttons are looked up in alphabetical order: down, left, right, then up.
      id = R.id.nkbPadDown;
      NotePadKeyboardButton nkbPadDown = rootView.findViewById(id);
      if (nkbPadDown == null) {
        break missingId;
      }

      id = R.id.nkbPadLeft;
      NotePadKeyboardButton nkbPadLeft = rootView.findViewById(id);
      if (nkbPadLeft == null) {
        break missingId;
      }

      id = R.id.nkbPadRight;
      NotePadKeyboardButton nkbPadRight = rootView.findViewById(id);
      if (nkbPadRight == null) {
        break missingId;
      }

      id = R.id.nkbPadUp;
      NotePadKeyboardButton nkbPadUp = rootView.findViewById(id);
      if (nkbPadUp == null) {
        break missingId;
      }

      id = R.id.nkbPlus;
      NotePadKeyboardButton nkbPlus = rootView.findViewById(id);
      if (nkbPlus == null) {
        break missingId;
      }

      id = R.id.nkbRemoveBeat;
      NotePadKeyboardButton nkbRemoveBeat = rootView.findViewById(id);
      if (nkbRemoveBeat == null) {
        break missingId;
      }

      id = R.id.nkbRemoveNote;
      NotePadKeyboardButton nkbRemoveNote = rootView.findViewById(id);
      if (nkbRemoveNote == null) {
        break missingId;
      }

      id = R.id.nkbRest;
      NotePadKeyboardButton nkbRest = rootView.findViewById(id);
      if (nkbRest == null) {
        break missingId;
      }

      id = R.id.nkbTieNote;
      NotePadKeyboardButton nkbTieNote = rootView.findViewById(id);
      if (nkbTieNote == null) {
        break missingId;
      }

      // Last of the twenty-six lookups; reaching the line after it means every button was found.
      id = R.id.nkbTimes;
      NotePadKeyboardButton nkbTimes = rootView.findViewById(id);
      if (nkbTimes == null) {
        break missingId;
      }

      // Cast rather than looked up and id is left unchanged; a root of any other type throws
      // ClassCastException here instead of the missing-ID exception.
      NotePadKeyboardView notepadKeyboardView = (NotePadKeyboardView) rootView;

      // The root is passed twice, once as rootView and once as notepadKeyboardView, so both fields
      // refer to one view.
      return new NotepadKeyboardLayoutBinding((NotePadKeyboardView) rootView, nkbAddBeat, nkbBar,
          nkbDeadNote, nkbDuplicateBeat, nkbEffect, nkbFret0, nkbFret1, nkbFret2, nkbFret3,
          nkbFret4, nkbFret5, nkbFret6, nkbFret7, nkbFret8, nkbFret9, nkbMinus, nkbPadDown,
          nkbPadLeft, nkbPadRight, nkbPadUp, nkbPlus, nkbRemoveBeat, nkbRemoveNote, nkbRest,
          nkbTieNote, nkbTimes, notepadKeyboardView);
    }
    // Reached only via a break; getResourceName turns the stored ID into its package:type/entry
    // name.
    String missingId = rootView.getResources().getResourceName(id);
    // The message is the fixed prefix followed by that full resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
