/*
 * Inflates or wraps notepad_activity_large, binding the same set of fields as
 * NotepadActivityBinding except that the scroll view is a NotePadScrollViewTablet and there is no
 * capo view. bind looks up each required child by id in field order and throws naming the first
 * one absent. The tempo and transport sub-layouts are located by their include ids and wrapped
 * with their own binding classes, and the root ConstraintLayout is also exposed as
 * playerRelativeLayout.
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
import com.prilevio.guitarpro.notepad.NotePadScrollViewTablet;
import com.prilevio.guitarpro.player.ScoreViewLayout;
import com.prilevio.guitarpro.views.CountdownView;
import com.prilevio.guitarpro.views.ScoreNavigationBar;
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
   * Same object as rootView, assigned from the cast root in bind.
   */
  @NonNull
  public final ConstraintLayout playerRelativeLayout;

  @NonNull
  public final ScoreNavigationBar scoreNavigationBar;

  /**
   * Typed as the tablet scroll view: if the view found under scoreScrollView has another class,
   * the assignment in bind throws ClassCastException rather than breaking to the missing-id error.
   */
  @NonNull
  public final NotePadScrollViewTablet scoreScrollView;

  @NonNull
  public final ScoreViewLayout scoreViewLayout;

  /**
   * Wraps the included tempo layout; its child views are reached through this binding, not through
   * fields here.
   */
  @NonNull
  public final TempoVerticalViewBinding tempoInclude;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final PlayerTransportBarBinding toolbarControls;

  private NotepadActivityLargeBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull CountdownView countDownView,
      @NonNull FrameLayout notePadFretboardContainer, @NonNull ConstraintLayout playerRelativeLayout,
      @NonNull ScoreNavigationBar scoreNavigationBar,
      @NonNull NotePadScrollViewTablet scoreScrollView, @NonNull ScoreViewLayout scoreViewLayout,
      @NonNull TempoVerticalViewBinding tempoInclude, @NonNull Toolbar toolbar,
      @NonNull PlayerTransportBarBinding toolbarControls) {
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
    // The parent lends layout params only; attaching is done by addView below, which needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.notepad_activity_large, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotepadActivityLargeBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error below.
    int id;
    missingId: {
      // Nine lookups run in this order, so with countDownView and toolbar both absent the message
      // names countDownView.
      id = R.id.appBarLayout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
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

      // No lookup, so it cannot trigger the missing-id path; the cast throws ClassCastException if
      // the root is another type.
      ConstraintLayout playerRelativeLayout = (ConstraintLayout) rootView;

      id = R.id.scoreNavigationBar;
      ScoreNavigationBar scoreNavigationBar = ViewBindings.findChildViewById(rootView, id);
      if (scoreNavigationBar == null) {
        break missingId;
      }

      id = R.id.scoreScrollView;
      NotePadScrollViewTablet scoreScrollView = ViewBindings.findChildViewById(rootView, id);
      if (scoreScrollView == null) {
        break missingId;
      }

      id = R.id.scoreViewLayout;
      ScoreViewLayout scoreViewLayout = ViewBindings.findChildViewById(rootView, id);
      if (scoreViewLayout == null) {
        break missingId;
      }

      id = R.id.tempoInclude;
      // Fetched as a plain View because only the include's root carries this id; the nested bind
      // handles the views inside it.
      View tempoInclude = ViewBindings.findChildViewById(rootView, id);
      if (tempoInclude == null) {
        break missingId;
      }
      // If this nested bind throws, its exception leaves the method before toolbar and
      // toolbarControls are checked.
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
      // Builds the transport bar binding over the included root found just above, in the same way
      // as the tempo include.
      PlayerTransportBarBinding binding_toolbarControls = PlayerTransportBarBinding.bind(toolbarControls);

      return new NotepadActivityLargeBinding((ConstraintLayout) rootView, appBarLayout,
          countDownView, notePadFretboardContainer, playerRelativeLayout, scoreNavigationBar,
          scoreScrollView, scoreViewLayout, binding_tempoInclude, toolbar, binding_toolbarControls);
    }
    // Reached only via break; id holds the lookup that came back null, converted to its resource
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
