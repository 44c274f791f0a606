/*
 * Gives typed access to the views of the player_activity layout, so callers do not need id
 * lookups. Either inflate overload builds the view tree and passes its root to bind. bind finds
 * each required child by id, wraps the three included sub-layouts in their own binding classes,
 * and hands everything to the private constructor at once. If a child is missing, bind stops at
 * the first gap and throws a NullPointerException that names that id, so a binding that is
 * returned has every field filled.
 */
package com.prilevio.guitarpro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.player.ScoreScrollViewPhone;
import com.prilevio.guitarpro.player.ScoreViewLayout;
import com.prilevio.guitarpro.rendering.CapoView;
import com.prilevio.guitarpro.rendering.CursorView;
import com.prilevio.guitarpro.rendering.TuningView;
import com.prilevio.guitarpro.views.ClearLoopView;
import com.prilevio.guitarpro.views.CountdownView;
import com.prilevio.guitarpro.views.Fretboard;
import com.prilevio.guitarpro.views.LoopInfoView;
import com.prilevio.guitarpro.views.ScoreNavigationBar;
import com.google.android.material.appbar.AppBarLayout;

public final class PlayerActivityBinding implements ViewBinding {
  /**
   * Root of the inflated tree, returned by getRoot(). bind casts the passed view to
   * ConstraintLayout, so a layout whose root has another type fails there with a
   * ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  /**
   * Holds the binding of an included sub-layout rather than a View; the views inside that include
   * are reached through its own fields.
   */
  @NonNull
  public final BasicControlLayoutBinding basicControls;

  @NonNull
  public final CapoView capoView;

  @NonNull
  public final ClearLoopView clearLoopView;

  @NonNull
  public final CountdownView countDownView;

  @NonNull
  public final CursorView cursorView;

  @NonNull
  public final Fretboard fretboard;

  @NonNull
  public final LoopInfoView loopInfoView;

  /**
   * Refers to the same object as rootView and getRoot(), because bind fills it by casting the root
   * rather than by a child lookup.
   */
  @NonNull
  public final ConstraintLayout playerRelativeLayout;

  @NonNull
  public final ScoreNavigationBar scoreNavigationBar;

  @NonNull
  public final ScoreScrollViewPhone scoreScrollView;

  @NonNull
  public final ScoreViewLayout scoreViewLayout;

  @NonNull
  public final TempoVerticalViewBinding tempoInclude;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final PlayerTransportBarBinding toolbarControls;

  @NonNull
  public final TuningView tuningView;

  /**
   * Only bind calls this, and only after every lookup has succeeded, so no argument is null. The
   * fields are final and are set once here.
   */
  private PlayerActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull BasicControlLayoutBinding basicControls,
      @NonNull CapoView capoView, @NonNull ClearLoopView clearLoopView,
      @NonNull CountdownView countDownView, @NonNull CursorView cursorView,
      @NonNull Fretboard fretboard, @NonNull LoopInfoView loopInfoView,
      @NonNull ConstraintLayout playerRelativeLayout,
      @NonNull ScoreNavigationBar scoreNavigationBar, @NonNull ScoreScrollViewPhone scoreScrollView,
      @NonNull ScoreViewLayout scoreViewLayout, @NonNull TempoVerticalViewBinding tempoInclude,
      @NonNull Toolbar toolbar, @NonNull PlayerTransportBarBinding toolbarControls,
      @NonNull TuningView tuningView) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.basicControls = basicControls;
    this.capoView = capoView;
    this.clearLoopView = clearLoopView;
    this.countDownView = countDownView;
    this.cursorView = cursorView;
    this.fretboard = fretboard;
    this.loopInfoView = loopInfoView;
    this.playerRelativeLayout = playerRelativeLayout;
    this.scoreNavigationBar = scoreNavigationBar;
    this.scoreScrollView = scoreScrollView;
    this.scoreViewLayout = scoreViewLayout;
    this.tempoInclude = tempoInclude;
    this.toolbar = toolbar;
    this.toolbarControls = toolbarControls;
    this.tuningView = tuningView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlayerActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is returned
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlayerActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build layout params that suit parent without
    // adding the view. The add happens on the next line only when asked, so parent must be
    // non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.player_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlayerActivityBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // id is set before each lookup so that, when a break leaves the block, it still holds the id
      // that was not found. Lookups after the failing one never run.
      id = R.id.appBarLayout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.basicControls;
      View basicControls = ViewBindings.findChildViewById(rootView, id);
      if (basicControls == null) {
        break missingId;
      }
      // Binds the views inside the included layout by passing the found include root to that
      // class's own bind.
      BasicControlLayoutBinding binding_basicControls = BasicControlLayoutBinding.bind(basicControls);

      id = R.id.capoView;
      CapoView capoView = ViewBindings.findChildViewById(rootView, id);
      if (capoView == null) {
        break missingId;
      }

      id = R.id.clearLoopView;
      ClearLoopView clearLoopView = ViewBindings.findChildViewById(rootView, id);
      if (clearLoopView == null) {
        break missingId;
      }

      id = R.id.countDownView;
      CountdownView countDownView = ViewBindings.findChildViewById(rootView, id);
      if (countDownView == null) {
        break missingId;
      }

      id = R.id.cursorView;
      CursorView cursorView = ViewBindings.findChildViewById(rootView, id);
      if (cursorView == null) {
        break missingId;
      }

      id = R.id.fretboard;
      Fretboard fretboard = ViewBindings.findChildViewById(rootView, id);
      if (fretboard == null) {
        break missingId;
      }

      id = R.id.loopInfoView;
      LoopInfoView loopInfoView = ViewBindings.findChildViewById(rootView, id);
      if (loopInfoView == null) {
        break missingId;
      }

      // Taken from the root by a cast with no lookup, so this step has no null check and cannot
      // trigger the missing-view exception.
      ConstraintLayout playerRelativeLayout = (ConstraintLayout) rootView;

      id = R.id.scoreNavigationBar;
      ScoreNavigationBar scoreNavigationBar = ViewBindings.findChildViewById(rootView, id);
      if (scoreNavigationBar == null) {
        break missingId;
      }

      id = R.id.scoreScrollView;
      ScoreScrollViewPhone scoreScrollView = ViewBindings.findChildViewById(rootView, id);
      if (scoreScrollView == null) {
        break missingId;
      }

      id = R.id.scoreViewLayout;
      ScoreViewLayout scoreViewLayout = ViewBindings.findChildViewById(rootView, id);
      if (scoreViewLayout == null) {
        break missingId;
      }

      id = R.id.tempoInclude;
      View tempoInclude = ViewBindings.findChildViewById(rootView, id);
      if (tempoInclude == null) {
        break missingId;
      }
      // The tempo include is bound the same way as basicControls: the include root found above
      // goes to its binding's bind.
      TempoVerticalViewBinding binding_tempoInclude = TempoVerticalViewBinding.bind(tempoInclude);

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbarControls;
      View toolbarControls = ViewBindings.findChildViewById(rootView, id);
      if (toolbarControls == null) {
        break missingId;
      }
      // The view found under this id is passed to PlayerTransportBarBinding.bind, which casts it
      // to PlayerToolBar, so the include's root must be that type.
      PlayerTransportBarBinding binding_toolbarControls = PlayerTransportBarBinding.bind(toolbarControls);

      id = R.id.tuningView;
      TuningView tuningView = ViewBindings.findChildViewById(rootView, id);
      if (tuningView == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups have succeeded. Binding objects, not raw views, are
      // passed for the three includes.
      return new PlayerActivityBinding((ConstraintLayout) rootView, appBarLayout,
          binding_basicControls, capoView, clearLoopView, countDownView, cursorView, fretboard,
          loopInfoView, playerRelativeLayout, scoreNavigationBar, scoreScrollView, scoreViewLayout,
          binding_tempoInclude, toolbar, binding_toolbarControls, tuningView);
    }
    // Runs only after a break. getResourceName turns the numeric id into a readable name of the
    // form package:id/entry; for example, a missing capo view gives a message ending in
    // id/capoView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
