/*
 * Lays out a score's bar renderers and overlay views as children of a custom ViewGroup, and sizes
 * itself to the union of the bar frames. Measuring drives the work: when placement is flagged
 * stale, onMeasure has the attached ScoreRenderer recompute diagrams, bar placement and overlay
 * views for its current orientation, then clears the flag, and invalidateBarRenderersPlacement
 * sets it again. Children are not sized by measure specs; each is placed at the frame it reports
 * through getFrame. The layout also calls into the PlayerActivity singleton, with extra steps when
 * it is a NotePadActivity, so cursor, selection and control views follow the new placement.
 */
package com.prilevio.guitarpro.player;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.prilevio.guitarpro.notepad.NotePadActivity;
import com.prilevio.guitarpro.notepad.NotePadRenderer;
import com.prilevio.guitarpro.notepad.views.MultipleSelectorView;
import com.prilevio.guitarpro.rendering.BarRenderer;
import com.prilevio.guitarpro.views.ChordDiagramsLayout;
import com.prilevio.guitarpro.views.IOSView;

public class ScoreViewLayout extends ViewGroup {
	
	/**
	 * Renderer whose bars are placed here. It is null until setScoreRenderer is called, and
	 * updateScoreRenderer does nothing while it is null or not loaded.
	 */
	private ScoreRenderer mScoreRenderer;
	/**
	 * Union of all BarRenderer frames, reset and rebuilt on each onMeasure. The same object is
	 * reused on every pass.
	 */
	private final RectF frame = new RectF(0,0,0,0);
	
	public ScoreViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initVars();
	}

	public ScoreViewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initVars();
	}

	public ScoreViewLayout(Context context) {
		super(context);
		initVars();
	}

	/**
	 * True while bar placement must be recomputed on the next measure. It starts true so the first
	 * measure with a loaded renderer places the bars, and only a completed update clears it.
	 */
	private boolean _invalideBarRenderersPlacement;
	
	private void initVars() {
		mScoreRenderer = null;
		_invalideBarRenderersPlacement = true;
	}

	/**
	 * Only stores the reference. Nothing is re-placed until a measure pass runs with the stale
	 * flag set.
	 */
	public void setScoreRenderer(ScoreRenderer scoreRenderer) {
		mScoreRenderer = scoreRenderer;
	}

	/**
	 * Marks placement stale without requesting a layout, so the work waits for the next onMeasure.
	 */
	public void invalidateBarRenderersPlacement() {
		_invalideBarRenderersPlacement = true;
	}
	
	/**
	 * Updates the score renderer (diagrams, bar renderers placement and overlay views)
	 * for the current orientation.
	 * 
	 * @param widthSize layout width
	 * @param heightSize layout height
	 */
	public void updateScoreRenderer(int widthSize, int heightSize) {		
		PlayerActivity playerActivity = PlayerActivity.getInstance();
		ScoreRenderer scoreRenderer = mScoreRenderer;
		// With no renderer, or one that is not loaded, nothing happens and the flag stays set, so
		// a later measure tries again.
		if (scoreRenderer != null && scoreRenderer.isLoaded()) {
			// Current orientation of the renderer
			int actualOrientation = scoreRenderer.currentOrientation();

			// Records the spec size before the renderer calls below. onMeasure overwrites it with
			// the final size afterwards.
			setMeasuredDimension(widthSize, heightSize);

			scoreRenderer.updateForDiagramListAtBeginning();

			scoreRenderer.updateForDiagramInScoreWithOrientation(actualOrientation);

			// Bars are placed after both diagram updates and before the notepad, selection and
			// overlay-view steps below.
			scoreRenderer.placeBarRenderersForOrientation(actualOrientation);

			if (playerActivity != null) {
				if (playerActivity instanceof NotePadActivity) {
					// This branch casts the renderer to NotePadRenderer. String coordinates are
					// set before the editing cursor is adjusted and the navigation bar cache is
					// rebuilt.
					NotePadActivity notePadActivity = (NotePadActivity) playerActivity;
					((NotePadRenderer) scoreRenderer).setStringsCoordinates();
					notePadActivity.adjustEditingCursor(false);
					notePadActivity.getScoreNavigationBar().buildCache();
				}
				// The selection overlays (drag frames, loop info, clear-loop view) are rebuilt
				// only while a selection is shown.
				if (playerActivity.isSelectionDisplayed() == true) {
					playerActivity.updateDragViewFrames();
					playerActivity.buildLoopInfoView(false);
					playerActivity.buildClearLoopView(false);
				}
				playerActivity.forceShowControl();
			}

			scoreRenderer.buildTuningView();
			scoreRenderer.buildCapoView();
			scoreRenderer.buildCursorView();

			// NotePadRenderer instances skip refresh here. Every other renderer is refreshed after
			// its overlay views are rebuilt.
			if (scoreRenderer instanceof NotePadRenderer == false) {
				scoreRenderer.refresh();
			}
			// Cleared last, so only a run that reaches this point stops later measures from
			// placing the bars again.
			_invalideBarRenderersPlacement = false;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		// Resets the union to (0,0,0,0). Because the loop takes min and max against it, the union
		// always contains the origin: bars spanning x 40..900 give a frame width of 900, not 860.
		this.frame.setEmpty();
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		// Placement is recomputed from the spec sizes only when it is flagged stale.
		if (_invalideBarRenderersPlacement) {
			updateScoreRenderer(widthSize, heightSize);
		}

		// Union of all bar renderer frames
		int childrenCount = this.getChildCount();
		for (int i=0; i < childrenCount; i++){
			View child = this.getChildAt(i);
			// Only bar renderers count toward the content size. Overlays and diagram views are
			// ignored.
			if (child instanceof BarRenderer){
				BarRenderer currentBarRenderer = (BarRenderer) child;
				RectF curBarFrame = currentBarRenderer.getFrame();
				this.frame.set(Math.min(this.frame.left, curBarFrame.left),Math.min(this.frame.top, curBarFrame.top),
						Math.max(this.frame.right, curBarFrame.right),Math.max(this.frame.bottom, curBarFrame.bottom));
			}
		}

		int width = widthSize;
		ViewParent parent = this.getParent();
		// An exact or at-most width is used as given. An unspecified width becomes the content
		// width instead.
		if (widthMode == MeasureSpec.UNSPECIFIED) {
			width = (int) this.frame.width();
			// Inside a ScoreScrollViewPhone, the scroller's width minus the cursor offset is
			// added. For example, content 2000, scroller 1080 and offset 200 give 2000 + 880 =
			// 2880, truncated to an int by the compound assignment.
			if (parent instanceof ScoreScrollViewPhone) {
				float mes = ((ScoreScrollViewPhone) parent).getMeasuredWidth();
				float cursorOffset = (mScoreRenderer != null) ? mScoreRenderer.getCursorOffset() : 0f;
				width += mes - cursorOffset;
			}
		}

		// Unspecified height: content height plus room for the selector images
		int height = heightSize;
		if (heightMode == MeasureSpec.UNSPECIFIED){
			// For example, a frame height of 600 with a selector image size of 48 measures 648.
			height = (int) this.frame.height() + PlayerActivity.selectorImageSize();
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// A gone view takes no space in the layout
		if (this.getVisibility() == GONE){
			return;
		}

		// Overlay views are rebuilt only when this view's bounds changed.
		if (changed) {
			PlayerActivity playerActivity = PlayerActivity.getInstance();
			ScoreRenderer scoreRenderer = null;
			boolean refreshRenderer = true;
			if (playerActivity != null) {
				// A pending action bar visibility change consumes its flag and skips this one
				// rebuild.
				if (playerActivity.actionBarVisiblityChanged()) {
					playerActivity.setActionBarVisibilityChanged(false);
					refreshRenderer = false;
				}
				// For a NotePadActivity the renderer stays null, so no rebuild happens here. Its
				// overlays are rebuilt in updateScoreRenderer.
				if (playerActivity instanceof NotePadActivity == false) {
					scoreRenderer = playerActivity.getScoreRenderer();
				}
			}
			if (scoreRenderer != null && refreshRenderer) {
				scoreRenderer.buildTuningView();
				scoreRenderer.buildCapoView();
				scoreRenderer.buildCursorView();
				scoreRenderer.refresh();
			}
		}

		// No children
		int childNumber = this.getChildCount();
		if (childNumber == 0){
			return;
		}

		// Place children from their frames
		for (int i = 0; i<childNumber; i++){
			View child = this.getChildAt(i);
			// Each child is placed at its own frame, truncated to ints, and the l, t, r, b passed
			// in are ignored. Children of other types are not laid out.
			if (child instanceof IOSView){
				IOSView iOSView = (IOSView) child;
				RectF childFrame = iOSView.getFrame();
				iOSView.layout((int)childFrame.left, (int)childFrame.top, (int)childFrame.right, (int)childFrame.bottom);
			}
			if (child instanceof MultipleSelectorView) {
				MultipleSelectorView multipleSelectorView = (MultipleSelectorView) child;
				RectF childFrame = multipleSelectorView.getFrame();
				multipleSelectorView.layout((int)childFrame.left, (int)childFrame.top, (int)childFrame.right, (int)childFrame.bottom);
			}
			if (child instanceof ChordDiagramsLayout) {
				ChordDiagramsLayout chordDiagramsView = (ChordDiagramsLayout) child;
				RectF childFrame = chordDiagramsView.getFrame();
				chordDiagramsView.layout((int)childFrame.left, (int)childFrame.top, (int)childFrame.right, (int)childFrame.bottom);
			}
		}
	}
}
