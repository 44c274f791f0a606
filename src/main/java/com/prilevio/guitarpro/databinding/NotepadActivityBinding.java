/*
 * Inflates or wraps notepad_activity and gives typed access to the app bar, toolbar, score views,
 * capo and countdown views and fretboard container, plus two included sub-layouts wrapped in their
 * own bindings. bind looks up each child by id in a fixed order, throwing with the first missing
 * id. For the two includes it first finds the include's root view and then hands it to
 * TempoVerticalViewBinding.bind or PlayerTransportBarBinding.bind. The root also serves as
 * playerRelativeLayout, so that field needs no lookup.
 */
package com.prilevio.guitarpro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.notepad.NotePadScrollViewPhone;
import com.prilevio.guitarpro.player.ScoreViewLayout;
import com.prilevio.guitarpro.rendering.CapoView;
import com.prilevio.guitarpro.views.CountdownView;
import com.prilevio.guitarpro.views.ScoreNavigationBar;
import com.google.android.material.appbar.AppBarLayout;

public final class NotepadActivityBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final CapoView capoView;

  @NonNull
  public final CountdownView countDownView;

  @NonNull
  public final FrameLayout notePadFretboardContainer;

  /**
   * Holds the same ConstraintLayout as rootView; bind assigns the cast root to both.
   */
  @NonNull
  public final ConstraintLayout playerRelativeLayout;

  @NonNull
  public final ScoreNavigationBar scoreNavigationBar;

  @NonNull
  public final NotePadScrollViewPhone scoreScrollView;

  @NonNull
  public final ScoreViewLayout scoreViewLayout;

  /**
   * A nested binding rather than a view; its getRoot gives the included view found under the
   * tempoInclude id.
   */
  @NonNull
  public final TempoVerticalViewBinding tempoInclude;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Nested binding over the view found under toolbarControls; the transport bar's child views are
   * reached through it.
   */
  @NonNull
  public final PlayerTransportBarBinding toolbarControls;

  private NotepadActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull CapoView capoView,
      @NonNull CountdownView countDownView, @NonNull FrameLayout notePadFretboardContainer,
      @NonNull ConstraintLayout playerRelativeLayout,
      @NonNull ScoreNavigationBar scoreNavigationBar, @NonNull NotePadScrollViewPhone scoreScrollView,
      @NonNull ScoreViewLayout scoreViewLayout, @NonNull TempoVerticalViewBinding tempoInclude,
      @NonNull Toolbar toolbar, @NonNull PlayerTransportBarBinding toolbarControls) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.capoView = capoView;
    this.countDownView = countDownView;
    this.notePadFretboardContainer = notePadFretboardContainer;
    this.playerRelativeLayout = playerRelativeLayout;
    this.scoreNavigationBar = scoreNavigationBar;
    this.scoreScrollView = scoreScrollView;
    this.scoreViewLayout = scoreViewLayout;
    this.tempoInclude = tempoInclude;
    this.toolbar = toolbar;
    this.toolbarControls = toolbarControls;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NotepadActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NotepadActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params during inflation; addView below attaches when
    // asked and requires a non-null parent.
    View root = inflater.inflate(R.layout.notepad_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotepadActivityBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error below.
    int id;
    missingId: {
      // Checks run in field order, so when several views are missing the exception names the
      // earliest, for example appBarLayout ahead of toolbar.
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

      id = R.id.countDownView;
      CountdownView countDownView = ViewBindings.findChildViewById(rootView, id);
      if (countDownView == null) {
        break missingId;
      }

      id = R.id.notePadFretboardContainer;
      FrameLayout notePadFretboardContainer = ViewBindings.findChildViewById(rootView, id);
      if (notePadFretboardContainer == null) {
        break missingId;
      }

      // The root itself, taken without lookup; a root that is not a ConstraintLayout throws
      // ClassCastException here, after the first four lookups have passed.
      ConstraintLayout playerRelativeLayout = (ConstraintLayout) rootView;

      id = R.id.scoreNavigationBar;
      ScoreNavigationBar scoreNavigationBar = ViewBindings.findChildViewById(rootView, id);
      if (scoreNavigationBar == null) {
        break missingId;
      }

      id = R.id.scoreScrollView;
      NotePadScrollViewPhone scoreScrollView = ViewBindings.findChildViewById(rootView, id);
      if (scoreScrollView == null) {
        break missingId;
      }

      id = R.id.scoreViewLayout;
      ScoreViewLayout scoreViewLayout = ViewBindings.findChildViewById(rootView, id);
      if (scoreViewLayout == null) {
        break missingId;
      }

      id = R.id.tempoInclude;
      // Found as a plain View because the id belongs to the included layout's root; the views
      // inside it are handled by the nested bind on the next line.
      View tempoInclude = ViewBindings.findChildViewById(rootView, id);
      if (tempoInclude == null) {
        break missingId;
      }
      // If the nested bind throws, its exception leaves this method before toolbar and
      // toolbarControls are looked up, so any problem inside the tempo include is reported first.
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
      // Same two-step pattern as tempoInclude: the included root is found by id, then its own
      // binding is built over it.
      PlayerTransportBarBinding binding_toolbarControls = PlayerTransportBarBinding.bind(toolbarControls);

      return new NotepadActivityBinding((ConstraintLayout) rootView, appBarLayout, capoView,
          countDownView, notePadFretboardContainer, playerRelativeLayout, scoreNavigationBar,
          scoreScrollView, scoreViewLayout, binding_tempoInclude, toolbar, binding_toolbarControls);
    }
    // Only reached after a break; id still holds the value set just before the lookup that came
    // back null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
