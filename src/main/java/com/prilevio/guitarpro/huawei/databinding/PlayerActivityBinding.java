/*
 * Binds the player_activity layout, a ConstraintLayout screen. It holds the app bar and toolbar,
 * the score scrolling and layout views, the fretboard, tuning, capo, cursor, loop and countdown
 * views, and three included sub-layouts that get their own binding objects. Either inflate
 * overload, or a direct call to bind, leads to one sequence of id lookups. The instance is built
 * only after every lookup succeeds, so each public field is non-null from then on. rootView and
 * playerRelativeLayout refer to the same root view.
 */
package com.prilevio.guitarpro.huawei.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.prilevio.guitarpro.huawei.R;
import com.prilevio.guitarpro.huawei.player.ScoreScrollViewPhone;
import com.prilevio.guitarpro.huawei.player.ScoreViewLayout;
import com.prilevio.guitarpro.huawei.rendering.CapoView;
import com.prilevio.guitarpro.huawei.rendering.CursorView;
import com.prilevio.guitarpro.huawei.rendering.TuningView;
import com.prilevio.guitarpro.huawei.views.ClearLoopView;
import com.prilevio.guitarpro.huawei.views.CountdownView;
import com.prilevio.guitarpro.huawei.views.Fretboard;
import com.prilevio.guitarpro.huawei.views.LoopInfoView;
import com.prilevio.guitarpro.huawei.views.ScoreNavigationBar;
import com.google.android.material.appbar.AppBarLayout;

public final class PlayerActivityBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  /**
   * This is the binding for the included basic-controls layout rather than a raw view, and its
   * children are reached through this object.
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
   * This is the same object as rootView and getRoot, taken from the root rather than looked up by
   * id.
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

  /**
   * This is a nested PlayerTransportBarBinding whose root is the included toolbarControls view, so
   * toolbarControls.getRoot() returns that included PlayerToolBar.
   */
  @NonNull
  public final PlayerTransportBarBinding toolbarControls;

  @NonNull
  public final TuningView tuningView;

  /**
   * Only bind calls this constructor, after all lookups have passed.
   */
  private PlayerActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull BasicControlLayoutBinding basicControls,
      @NonNull CapoView capoView, @NonNull ClearLoopView clearLoopView,
      @NonNull CountdownView countDownView, @NonNull CursorView cursorView,
      @NonNull Fretboard fretboard, @NonNull LoopInfoView loopInfoView,
      @NonNull ConstraintLayout playerRelativeLayout,
      @NonNull ScoreNavigationBar scoreNavigationBar,
      @NonNull ScoreScrollViewPhone scoreScrollView, @NonNull ScoreViewLayout scoreViewLayout,
      @NonNull TempoVerticalViewBinding tempoInclude, @NonNull Toolbar toolbar,
      @NonNull PlayerTransportBarBinding toolbarControls, @NonNull TuningView tuningView) {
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
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlayerActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only for layout parameters, with attachToRoot false. When attachToParent is
    // true the root is added by hand afterwards, which needs a non-null parent, and bind then runs
    // on the attached view.
    View root = inflater.inflate(R.layout.player_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlayerActivityBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores the id before looking it up, so a break leaves id pointing at the first
    // view that was missing. The order of the steps therefore decides which view the exception
    // reports when several are absent.
    missingId: {
      id = R.id.appBarLayout;
      AppBarLayout appBarLayout = rootView.findViewById(id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.basicControls;
      // Included layouts are looked up as a plain View by the include's id and then handed to the
      // bind method of their own binding class.
      View basicControls = rootView.findViewById(id);
      if (basicControls == null) {
        break missingId;
      }
      // This runs before the remaining lookups, so an error raised while binding the include
      // surfaces ahead of any later missing view in this layout.
      BasicControlLayoutBinding binding_basicControls = BasicControlLayoutBinding.bind(basicControls);

      id = R.id.capoView;
      CapoView capoView = rootView.findViewById(id);
      if (capoView == null) {
        break missingId;
      }

      id = R.id.clearLoopView;
      ClearLoopView clearLoopView = rootView.findViewById(id);
      if (clearLoopView == null) {
        break missingId;
      }

      id = R.id.countDownView;
      CountdownView countDownView = rootView.findViewById(id);
      if (countDownView == null) {
        break missingId;
      }

      id = R.id.cursorView;
      CursorView cursorView = rootView.findViewById(id);
      if (cursorView == null) {
        break missingId;
      }

      id = R.id.fretboard;
      Fretboard fretboard = rootView.findViewById(id);
      if (fretboard == null) {
        break missingId;
      }

      id = R.id.loopInfoView;
      LoopInfoView loopInfoView = rootView.findViewById(id);
      if (loopInfoView == null) {
        break missingId;
      }

      // There is no lookup or null check, because the root itself is the player layout. The cast
      // fails with ClassCastException if bind was given a root of another class.
      ConstraintLayout playerRelativeLayout = (ConstraintLayout) rootView;

      id = R.id.scoreNavigationBar;
      ScoreNavigationBar scoreNavigationBar = rootView.findViewById(id);
      if (scoreNavigationBar == null) {
        break missingId;
      }

      id = R.id.scoreScrollView;
      ScoreScrollViewPhone scoreScrollView = rootView.findViewById(id);
      if (scoreScrollView == null) {
        break missingId;
      }

      id = R.id.scoreViewLayout;
      ScoreViewLayout scoreViewLayout = rootView.findViewById(id);
      if (scoreViewLayout == null) {
        break missingId;
      }

      id = R.id.tempoInclude;
      View tempoInclude = rootView.findViewById(id);
      if (tempoInclude == null) {
        break missingId;
      }
      TempoVerticalViewBinding binding_tempoInclude = TempoVerticalViewBinding.bind(tempoInclude);

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbarControls;
      View toolbarControls = rootView.findViewById(id);
      if (toolbarControls == null) {
        break missingId;
      }
      // PlayerTransportBarBinding.bind casts this view to PlayerToolBar and requires its seven
      // child views, throwing for the first one that is absent.
      PlayerTransportBarBinding binding_toolbarControls = PlayerTransportBarBinding.bind(toolbarControls);

      id = R.id.tuningView;
      TuningView tuningView = rootView.findViewById(id);
      if (tuningView == null) {
        break missingId;
      }

      return new PlayerActivityBinding((ConstraintLayout) rootView, appBarLayout, binding_basicControls,
          capoView, clearLoopView, countDownView, cursorView, fretboard, loopInfoView,
          playerRelativeLayout, scoreNavigationBar, scoreScrollView, scoreViewLayout,
          binding_tempoInclude, toolbar, binding_toolbarControls, tuningView);
    }
    // getResourceName turns the failing id into its package-qualified resource name for the
    // message. The exception type is NullPointerException even though nothing was dereferenced.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
