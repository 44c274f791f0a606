/*
 * Wraps the large notepad activity layout, exposing its app bar, toolbar, countdown view,
 * fretboard container, score navigation bar, tablet score scroll view and score layout, plus
 * nested bindings for the included tempo and transport bar layouts. inflate creates the tree
 * detached, adds it to the parent only when asked, and passes it on to bind. bind checks each
 * required view in a fixed order, keeping the ID being searched for in a local so that the first
 * one absent can be named in the NullPointerException it throws.
 */
package com.prilevio.guitarpro.huawei.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.prilevio.guitarpro.huawei.R;
import com.prilevio.guitarpro.huawei.notepad.NotePadScrollViewTablet;
import com.prilevio.guitarpro.huawei.player.ScoreViewLayout;
import com.prilevio.guitarpro.huawei.views.CountdownView;
import com.prilevio.guitarpro.huawei.views.ScoreNavigationBar;
import com.google.android.material.appbar.AppBarLayout;

public final class NotepadActivityLargeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final CountdownView countDownView;

  @NonNull
  public final FrameLayout notePadFretboardContainer;

  /**
   * Filled by bind with the root view itself rather than a child, so it always equals rootView.
   */
  @NonNull
  public final ConstraintLayout playerRelativeLayout;

  @NonNull
  public final ScoreNavigationBar scoreNavigationBar;

  @NonNull
  public final NotePadScrollViewTablet scoreScrollView;

  @NonNull
  public final ScoreViewLayout scoreViewLayout;

  /**
   * Nested binding created from the included tempo layout's root view.
   */
  @NonNull
  public final TempoVerticalViewBinding tempoInclude;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Nested binding created from the included transport bar layout's root view.
   */
  @NonNull
  public final PlayerTransportBarBinding toolbarControls;

  private NotepadActivityLargeBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull CountdownView countDownView,
      @NonNull FrameLayout notePadFretboardContainer, @NonNull ConstraintLayout playerRelativeLayout,
      @NonNull ScoreNavigationBar scoreNavigationBar, @NonNull NotePadScrollViewTablet scoreScrollView,
      @NonNull ScoreViewLayout scoreViewLayout, @NonNull TempoVerticalViewBinding tempoInclude,
      @NonNull Toolbar toolbar, @NonNull PlayerTransportBarBinding toolbarControls) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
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
  public static NotepadActivityLargeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NotepadActivityLargeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated against the parent only for layout params; it joins the parent solely
    // through addView below, where a null parent with attachToParent true fails.
    View root = inflater.inflate(R.layout.notepad_activity_large, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotepadActivityLargeBinding bind(@NonNull View rootView) {
    // Keeps the ID currently being searched for, so it still holds the failing ID after any break.
    int id;
    // Any null lookup leaves this block early, bypassing the constructor call and landing on the
    // exception code.
    missingId: {
      id = R.id.appBarLayout;
      AppBarLayout appBarLayout = rootView.findViewById(id);
      if (appBarLayout == null) {
        break missingId;
      }

      // Example: if no countdown view exists, the break happens with id equal to
      // R.id.countDownView, so the message names that resource and the checks stop there.
      id = R.id.countDownView;
      CountdownView countDownView = rootView.findViewById(id);
      if (countDownView == null) {
        break missingId;
      }

      id = R.id.notePadFretboardContainer;
      FrameLayout notePadFretboardContainer = rootView.findViewById(id);
      if (notePadFretboardContainer == null) {
        break missingId;
      }

      // The root is cast, not looked up, and id is left unchanged; a root of another type throws
      // ClassCastException.
      ConstraintLayout playerRelativeLayout = (ConstraintLayout) rootView;

      id = R.id.scoreNavigationBar;
      ScoreNavigationBar scoreNavigationBar = rootView.findViewById(id);
      if (scoreNavigationBar == null) {
        break missingId;
      }

      id = R.id.scoreScrollView;
      NotePadScrollViewTablet scoreScrollView = rootView.findViewById(id);
      if (scoreScrollView == null) {
        break missingId;
      }

      id = R.id.scoreViewLayout;
      ScoreViewLayout scoreViewLayout = rootView.findViewById(id);
      if (scoreViewLayout == null) {
        break missingId;
      }

      id = R.id.tempoInclude;
      // Kept as a plain View since it is the root of an included layout, wrapped by its own
      // binding on the next line.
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
      PlayerTransportBarBinding binding_toolbarControls = PlayerTransportBarBinding.bind(toolbarControls);

      return new NotepadActivityLargeBinding((ConstraintLayout) rootView, appBarLayout,
          countDownView, notePadFretboardContainer, playerRelativeLayout, scoreNavigationBar,
          scoreScrollView, scoreViewLayout, binding_tempoInclude, toolbar, binding_toolbarControls);
    }
    // Only reached after a break; the stored ID is converted to its full resource name,
    // package:type/entry, for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
