/*
 * Wraps the notepad activity layout and gives typed references to its app bar, toolbar, capo view,
 * countdown view, fretboard container, score navigation bar, score scroll view and score layout,
 * plus nested bindings for two included layouts. inflate builds the view tree detached, attaches
 * it only on request, and always finishes in bind. bind looks the views up one at a time in a
 * fixed order inside a labeled block, storing each ID just before its lookup. The first lookup
 * that returns null is then named in a NullPointerException, so a binding object exists only when
 * every required view was found.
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
import com.prilevio.guitarpro.huawei.notepad.NotePadScrollViewPhone;
import com.prilevio.guitarpro.huawei.player.ScoreViewLayout;
import com.prilevio.guitarpro.huawei.rendering.CapoView;
import com.prilevio.guitarpro.huawei.views.CountdownView;
import com.prilevio.guitarpro.huawei.views.ScoreNavigationBar;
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
   * Not found by ID: bind fills this with the root view itself, so it is the same object as
   * rootView.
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
   * Binding for the included tempo layout, made by passing that include's root view to its own
   * binding class.
   */
  @NonNull
  public final TempoVerticalViewBinding tempoInclude;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Binding for the included transport bar layout, made the same way from the view with ID
   * toolbarControls.
   */
  @NonNull
  public final PlayerTransportBarBinding toolbarControls;

  private NotepadActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull CapoView capoView,
      @NonNull CountdownView countDownView, @NonNull FrameLayout notePadFretboardContainer,
      @NonNull ConstraintLayout playerRelativeLayout,
      @NonNull ScoreNavigationBar scoreNavigationBar,
      @NonNull NotePadScrollViewPhone scoreScrollView, @NonNull ScoreViewLayout scoreViewLayout,
      @NonNull TempoVerticalViewBinding tempoInclude, @NonNull Toolbar toolbar,
      @NonNull PlayerTransportBarBinding toolbarControls) {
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
    // Passing the parent with false lets it supply layout params for the root without attaching
    // it; attaching happens only through the explicit addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.notepad_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotepadActivityBinding bind(@NonNull View rootView) {
    // Holds the ID of the latest lookup, so after a break it identifies exactly the view that was
    // missing.
    int id;
    // Every failed check breaks out of this block, skipping all later lookups and the return, so
    // control falls through to the exception code.
    missingId: {
      id = R.id.appBarLayout;
      AppBarLayout appBarLayout = rootView.findViewById(id);
      if (appBarLayout == null) {
        break missingId;
      }

      // Example: if this returns null, id is still R.id.capoView at the break, so the message
      // names the capo view resource and no later view is checked.
      id = R.id.capoView;
      CapoView capoView = rootView.findViewById(id);
      if (capoView == null) {
        break missingId;
      }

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

      // No lookup and no ID update here; the root is cast directly, and a root that is not a
      // ConstraintLayout throws ClassCastException.
      ConstraintLayout playerRelativeLayout = (ConstraintLayout) rootView;

      id = R.id.scoreNavigationBar;
      ScoreNavigationBar scoreNavigationBar = rootView.findViewById(id);
      if (scoreNavigationBar == null) {
        break missingId;
      }

      id = R.id.scoreScrollView;
      NotePadScrollViewPhone scoreScrollView = rootView.findViewById(id);
      if (scoreScrollView == null) {
        break missingId;
      }

      id = R.id.scoreViewLayout;
      ScoreViewLayout scoreViewLayout = rootView.findViewById(id);
      if (scoreViewLayout == null) {
        break missingId;
      }

      id = R.id.tempoInclude;
      // Fetched as a plain View because it is the root of an included layout, which the next step
      // wraps in its own binding.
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

      // Reached only when all lookups succeeded; the root is cast again for the private rootView
      // field.
      return new NotepadActivityBinding((ConstraintLayout) rootView, appBarLayout, capoView,
          countDownView, notePadFretboardContainer, playerRelativeLayout, scoreNavigationBar,
          scoreScrollView, scoreViewLayout, binding_tempoInclude, toolbar, binding_toolbarControls);
    }
    // Reached only after a break; getResourceName turns the stored ID into its package:type/entry
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
