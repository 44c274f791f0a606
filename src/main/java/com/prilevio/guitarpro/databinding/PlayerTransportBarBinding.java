/*
 * Gives typed access to the views of the player_transport_bar layout, whose root is a
 * PlayerToolBar. inflate builds the tree and passes its root to bind, which finds the six buttons
 * and labels and the guideline by id and stops with a NullPointerException at the first one
 * missing. PlayerActivityBinding and PlayerActivityLargeBinding call bind directly on their
 * toolbarControls include, so this class also serves views already inflated by another layout.
 */
package com.prilevio.guitarpro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.player.PlayerToolBar;
import com.prilevio.guitarpro.views.SelectButton;
import com.prilevio.guitarpro.views.TempoLabelView;

public final class PlayerTransportBarBinding implements ViewBinding {
  /**
   * Root returned by getRoot(). bind casts whatever view it receives to PlayerToolBar, so any
   * include bound here must have that root type.
   */
  @NonNull
  private final PlayerToolBar rootView;

  @NonNull
  public final SelectButton countdownSelectButton;

  /**
   * A constraint Guideline, which is found by id and held like the other views.
   */
  @NonNull
  public final Guideline guideline;

  @NonNull
  public final SelectButton loopSelectButton;

  @NonNull
  public final SelectButton metronomeSelectButton;

  @NonNull
  public final SelectButton playSelectButton;

  @NonNull
  public final SelectButton rewindSelectButton;

  @NonNull
  public final TempoLabelView tempoLabelView;

  /**
   * Same object as rootView, filled by casting the root in bind rather than by a lookup.
   */
  @NonNull
  public final PlayerToolBar toolbarControls;

  private PlayerTransportBarBinding(@NonNull PlayerToolBar rootView,
      @NonNull SelectButton countdownSelectButton, @NonNull Guideline guideline,
      @NonNull SelectButton loopSelectButton, @NonNull SelectButton metronomeSelectButton,
      @NonNull SelectButton playSelectButton, @NonNull SelectButton rewindSelectButton,
      @NonNull TempoLabelView tempoLabelView, @NonNull PlayerToolBar toolbarControls) {
    this.rootView = rootView;
    this.countdownSelectButton = countdownSelectButton;
    this.guideline = guideline;
    this.loopSelectButton = loopSelectButton;
    this.metronomeSelectButton = metronomeSelectButton;
    this.playSelectButton = playSelectButton;
    this.rewindSelectButton = rewindSelectButton;
    this.tempoLabelView = tempoLabelView;
    this.toolbarControls = toolbarControls;
  }

  @Override
  @NonNull
  public PlayerToolBar getRoot() {
    return rootView;
  }

  @NonNull
  public static PlayerTransportBarBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and leaves the root detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlayerTransportBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout params at this step; the add below runs only when
    // attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.player_transport_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlayerTransportBarBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // id is set ahead of each lookup so that a break leaves it naming the view that was not
      // found, and no later lookup runs.
      id = R.id.countdownSelectButton;
      SelectButton countdownSelectButton = ViewBindings.findChildViewById(rootView, id);
      if (countdownSelectButton == null) {
        break missingId;
      }

      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.loopSelectButton;
      SelectButton loopSelectButton = ViewBindings.findChildViewById(rootView, id);
      if (loopSelectButton == null) {
        break missingId;
      }

      id = R.id.metronomeSelectButton;
      SelectButton metronomeSelectButton = ViewBindings.findChildViewById(rootView, id);
      if (metronomeSelectButton == null) {
        break missingId;
      }

      id = R.id.playSelectButton;
      SelectButton playSelectButton = ViewBindings.findChildViewById(rootView, id);
      if (playSelectButton == null) {
        break missingId;
      }

      id = R.id.rewindSelectButton;
      SelectButton rewindSelectButton = ViewBindings.findChildViewById(rootView, id);
      if (rewindSelectButton == null) {
        break missingId;
      }

      id = R.id.tempoLabelView;
      TempoLabelView tempoLabelView = ViewBindings.findChildViewById(rootView, id);
      if (tempoLabelView == null) {
        break missingId;
      }

      // Reuses the root through a cast; this step has no null check because it is not a lookup.
      PlayerToolBar toolbarControls = (PlayerToolBar) rootView;

      // Reached only when all seven lookups have succeeded.
      return new PlayerTransportBarBinding((PlayerToolBar) rootView, countdownSelectButton, guideline,
          loopSelectButton, metronomeSelectButton, playSelectButton, rewindSelectButton,
          tempoLabelView, toolbarControls);
    }
    // Reached only through a break; the id becomes a readable name, for example one ending in
    // id/playSelectButton if that button is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
