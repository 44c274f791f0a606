/*
 * Binds the player_transport_bar layout, whose root is a PlayerToolBar holding six required
 * controls and a Guideline. Both inflate overloads end in bind, which is also what
 * PlayerActivityBinding and PlayerActivityLargeBinding call on their included toolbarControls
 * view. bind checks each child in a fixed order and builds the instance only when all of them are
 * present. The root is exposed twice, through getRoot and through the toolbarControls field.
 */
package com.prilevio.guitarpro.huawei.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.prilevio.guitarpro.huawei.R;
import com.prilevio.guitarpro.huawei.player.PlayerToolBar;
import com.prilevio.guitarpro.huawei.views.SelectButton;
import com.prilevio.guitarpro.huawei.views.TempoLabelView;

public final class PlayerTransportBarBinding implements ViewBinding {
  @NonNull
  private final PlayerToolBar rootView;

  @NonNull
  public final SelectButton countdownSelectButton;

  /**
   * A constraint Guideline is an ordinary view in the hierarchy, so it is looked up and required
   * like the buttons.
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
   * This is the same object as rootView, set from the root rather than found by id.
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
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlayerTransportBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout parameters only. Attaching is done by hand below and requires a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.player_transport_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlayerTransportBarBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Every lookup records its id first, so a break reports the first absent child in this order:
    // countdown, guideline, loop, metronome, play, rewind, tempo label.
    missingId: {
      id = R.id.countdownSelectButton;
      SelectButton countdownSelectButton = rootView.findViewById(id);
      if (countdownSelectButton == null) {
        break missingId;
      }

      id = R.id.guideline;
      // The generic findViewById casts the match to Guideline, so a view with this id but of
      // another type throws ClassCastException here.
      Guideline guideline = rootView.findViewById(id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.loopSelectButton;
      SelectButton loopSelectButton = rootView.findViewById(id);
      if (loopSelectButton == null) {
        break missingId;
      }

      id = R.id.metronomeSelectButton;
      SelectButton metronomeSelectButton = rootView.findViewById(id);
      if (metronomeSelectButton == null) {
        break missingId;
      }

      id = R.id.playSelectButton;
      SelectButton playSelectButton = rootView.findViewById(id);
      if (playSelectButton == null) {
        break missingId;
      }

      id = R.id.rewindSelectButton;
      SelectButton rewindSelectButton = rootView.findViewById(id);
      if (rewindSelectButton == null) {
        break missingId;
      }

      id = R.id.tempoLabelView;
      TempoLabelView tempoLabelView = rootView.findViewById(id);
      if (tempoLabelView == null) {
        break missingId;
      }

      // No lookup is needed, because the root is the toolbar. The cast throws ClassCastException
      // for a root of another class, which is what the player screens' bind hits if their
      // toolbarControls view is not a PlayerToolBar.
      PlayerToolBar toolbarControls = (PlayerToolBar) rootView;

      return new PlayerTransportBarBinding((PlayerToolBar) rootView, countdownSelectButton,
          guideline, loopSelectButton, metronomeSelectButton, playSelectButton, rewindSelectButton,
          tempoLabelView, toolbarControls);
    }
    // The failing id becomes its package-qualified resource name in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
