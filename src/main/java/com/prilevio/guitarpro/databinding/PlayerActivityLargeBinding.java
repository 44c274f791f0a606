/*
 * Gives typed access to the views of the player_activity_large layout, so callers do not need id
 * lookups. inflate builds the tree and hands the root to bind, which finds each required child by
 * id, binds the two included sub-layouts through their own classes, and builds the object only
 * when every lookup has succeeded. Compared with PlayerActivityBinding in this document, it has no
 * basicControls or cursorView field, and its scroll view is typed ScoreScrollViewTablet. The first
 * missing child ends bind with a NullPointerException naming that id.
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
import com.prilevio.guitarpro.player.ScoreScrollViewTablet;
import com.prilevio.guitarpro.player.ScoreViewLayout;
import com.prilevio.guitarpro.rendering.CapoView;
import com.prilevio.guitarpro.rendering.TuningView;
import com.prilevio.guitarpro.views.ClearLoopView;
import com.prilevio.guitarpro.views.CountdownView;
import com.prilevio.guitarpro.views.Fretboard;
import com.prilevio.guitarpro.views.LoopInfoView;
import com.prilevio.guitarpro.views.ScoreNavigationBar;
import com.google.android.material.appbar.AppBarLayout;

public final class PlayerActivityLargeBinding implements ViewBinding {
  /**
   * Root returned by getRoot(). bind casts the passed view to ConstraintLayout, so the layout's
   * root must be that type or a subclass.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final CapoView capoView;

  @NonNull
  public final ClearLoopView clearLoopView;

  @NonNull
  public final CountdownView countDownView;

  @NonNull
  public final Fretboard fretboard;

  @NonNull
  public final LoopInfoView loopInfoView;

  /**
   * Same object as rootView; it is filled by casting the root, not found as a child.
   */
  @NonNull
  public final ConstraintLayout playerRelativeLayout;

  @NonNull
  public final ScoreNavigationBar scoreNavigationBar;

  /**
   * Typed to the tablet scroll view, so bind's lookup under R.id.scoreScrollView must find a
   * ScoreScrollViewTablet in this layout.
   */
  @NonNull
  public final ScoreScrollViewTablet scoreScrollView;

  @NonNull
  public final ScoreViewLayout scoreViewLayout;

  /**
   * Binding of an included layout rather than a view; its own fields give the views inside that
   * include.
   */
  @NonNull
  public final TempoVerticalViewBinding tempoInclude;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final PlayerTransportBarBinding toolbarControls;

  @NonNull
  public final TuningView tuningView;

  /**
   * Private, so bind is the only way to build an instance, and it calls this only with every view
   * found.
   */
  private PlayerActivityLargeBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull CapoView capoView,
      @NonNull ClearLoopView clearLoopView, @NonNull CountdownView countDownView,
      @NonNull Fretboard fretboard, @NonNull LoopInfoView loopInfoView,
      @NonNull ConstraintLayout playerRelativeLayout,
      @NonNull ScoreNavigationBar scoreNavigationBar,
      @NonNull ScoreScrollViewTablet scoreScrollView, @NonNull ScoreViewLayout scoreViewLayout,
      @NonNull TempoVerticalViewBinding tempoInclude, @NonNull Toolbar toolbar,
      @NonNull PlayerTransportBarBinding toolbarControls, @NonNull TuningView tuningView) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.capoView = capoView;
    this.clearLoopView = clearLoopView;
    this.countDownView = countDownView;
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
  public static PlayerActivityLargeBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the returned root is detached and gets no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlayerActivityLargeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater uses parent only to build layout params here. The view is added just below when
    // attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.player_activity_large, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlayerActivityLargeBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Before each lookup, id takes the value being searched, so a break carries the failed id
      // out of the block and skips the remaining lookups.
      id = R.id.appBarLayout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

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

      // No null check is needed, since this field reuses the root itself.
      ConstraintLayout playerRelativeLayout = (ConstraintLayout) rootView;

      id = R.id.scoreNavigationBar;
      ScoreNavigationBar scoreNavigationBar = ViewBindings.findChildViewById(rootView, id);
      if (scoreNavigationBar == null) {
        break missingId;
      }

      id = R.id.scoreScrollView;
      ScoreScrollViewTablet scoreScrollView = ViewBindings.findChildViewById(rootView, id);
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
      // Builds the tempo binding from the include root found above, through that class's own bind.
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
      // This view is cast to PlayerToolBar inside PlayerTransportBarBinding.bind, so the include
      // root must be one.
      PlayerTransportBarBinding binding_toolbarControls = PlayerTransportBarBinding.bind(toolbarControls);

      id = R.id.tuningView;
      TuningView tuningView = ViewBindings.findChildViewById(rootView, id);
      if (tuningView == null) {
        break missingId;
      }

      // Reached only if no lookup broke out of the block, so each argument is non-null.
      return new PlayerActivityLargeBinding((ConstraintLayout) rootView, appBarLayout, capoView,
          clearLoopView, countDownView, fretboard, loopInfoView, playerRelativeLayout,
          scoreNavigationBar, scoreScrollView, scoreViewLayout, binding_tempoInclude, toolbar,
          binding_toolbarControls, tuningView);
    }
    // Reached only through a break. The numeric id is turned into a readable resource name for the
    // message; for example, a missing fretboard gives a message ending in id/fretboard.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
