/*
 * Binds the player_activity_large layout with the same bind-by-id scheme as PlayerActivityBinding
 * but a different set of views. It has no basicControls include and no cursorView, and its score
 * scroller is a ScoreScrollViewTablet. Both inflate overloads funnel into bind, which resolves
 * every required view in a fixed order and returns an instance only when all of them exist, so
 * every public field is non-null afterwards. playerRelativeLayout and rootView hold the same
 * ConstraintLayout.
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
import com.prilevio.guitarpro.huawei.player.ScoreScrollViewTablet;
import com.prilevio.guitarpro.huawei.player.ScoreViewLayout;
import com.prilevio.guitarpro.huawei.rendering.CapoView;
import com.prilevio.guitarpro.huawei.rendering.TuningView;
import com.prilevio.guitarpro.huawei.views.ClearLoopView;
import com.prilevio.guitarpro.huawei.views.CountdownView;
import com.prilevio.guitarpro.huawei.views.Fretboard;
import com.prilevio.guitarpro.huawei.views.LoopInfoView;
import com.prilevio.guitarpro.huawei.views.ScoreNavigationBar;
import com.google.android.material.appbar.AppBarLayout;

public final class PlayerActivityLargeBinding implements ViewBinding {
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
   * This is the root itself, the same object that getRoot returns.
   */
  @NonNull
  public final ConstraintLayout playerRelativeLayout;

  @NonNull
  public final ScoreNavigationBar scoreNavigationBar;

  /**
   * The field is declared as ScoreScrollViewTablet, so the view with the scoreScrollView id in
   * this layout must be that class or a subclass, or bind fails with ClassCastException.
   */
  @NonNull
  public final ScoreScrollViewTablet scoreScrollView;

  @NonNull
  public final ScoreViewLayout scoreViewLayout;

  /**
   * This is the binding object for the included tempo layout, not the included view itself; use
   * its getRoot to reach the view.
   */
  @NonNull
  public final TempoVerticalViewBinding tempoInclude;

  @NonNull
  public final Toolbar toolbar;

  /**
   * This is the binding for the included transport bar, whose root is the PlayerToolBar found
   * under the toolbarControls id.
   */
  @NonNull
  public final PlayerTransportBarBinding toolbarControls;

  @NonNull
  public final TuningView tuningView;

  /**
   * This is reached only from bind, once every lookup has succeeded.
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
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlayerActivityLargeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated without attaching and attached by hand below. With attachToParent
    // true the parent must be non-null, or addView throws.
    View root = inflater.inflate(R.layout.player_activity_large, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlayerActivityLargeBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labeled block lets any failed lookup jump past the constructor call to the error path,
    // with id left at the failing lookup. For example, with both fretboard and toolbar absent,
    // fretboard is looked up first and is the one reported.
    missingId: {
      id = R.id.appBarLayout;
      AppBarLayout appBarLayout = rootView.findViewById(id);
      if (appBarLayout == null) {
        break missingId;
      }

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

      // This is taken from the root without any id lookup. The cast throws ClassCastException if
      // bind was given a view that is not a ConstraintLayout.
      ConstraintLayout playerRelativeLayout = (ConstraintLayout) rootView;

      id = R.id.scoreNavigationBar;
      ScoreNavigationBar scoreNavigationBar = rootView.findViewById(id);
      if (scoreNavigationBar == null) {
        break missingId;
      }

      id = R.id.scoreScrollView;
      ScoreScrollViewTablet scoreScrollView = rootView.findViewById(id);
      if (scoreScrollView == null) {
        break missingId;
      }

      id = R.id.scoreViewLayout;
      ScoreViewLayout scoreViewLayout = rootView.findViewById(id);
      if (scoreViewLayout == null) {
        break missingId;
      }

      id = R.id.tempoInclude;
      // The include is found as a generic View and bound by TempoVerticalViewBinding.bind before
      // the later lookups run.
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
      // This nested bind casts the view to PlayerToolBar and checks its seven children, so a
      // problem inside the transport bar is reported before a missing tuningView.
      PlayerTransportBarBinding binding_toolbarControls = PlayerTransportBarBinding.bind(toolbarControls);

      id = R.id.tuningView;
      TuningView tuningView = rootView.findViewById(id);
      if (tuningView == null) {
        break missingId;
      }

      return new PlayerActivityLargeBinding((ConstraintLayout) rootView, appBarLayout, capoView,
          clearLoopView, countDownView, fretboard, loopInfoView, playerRelativeLayout,
          scoreNavigationBar, scoreScrollView, scoreViewLayout, binding_tempoInclude, toolbar,
          binding_toolbarControls, tuningView);
    }
    // This is only reached through a break, when id names the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
