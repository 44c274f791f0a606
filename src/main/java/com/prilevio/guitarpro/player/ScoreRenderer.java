/*
 * Builds and lays out the on-screen score for one track and answers position queries against that
 * layout. For every bar it creates one renderer per staff and notation kind (upper band, standard,
 * slash, tablature), keeps them in per-layer lists indexed by bar, and adds them to the score
 * layout view. On a phone all bars sit in one horizontal row whose zoom is fitted to the available
 * height. On a tablet the bars wrap into vertically stacked systems below a header and optional
 * chord list. The layer lists then drive cursor placement, seeking in the conductor, scrolling to
 * the play position and tap handling. buildScoreView_mainThread fills the layers, score and loaded
 * flag that the other methods read, so touch handling does nothing until a build has finished.
 */
package com.prilevio.guitarpro.player;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.application.GlobalSettings;
import com.prilevio.guitarpro.rendering.Accolade;
import com.prilevio.guitarpro.rendering.BarRenderer;
import com.prilevio.guitarpro.rendering.CapoView;
import com.prilevio.guitarpro.rendering.CursorView;
import com.prilevio.guitarpro.rendering.DisplayMetricsHelper;
import com.prilevio.guitarpro.rendering.HeaderView;
import com.prilevio.guitarpro.rendering.StdBar;
import com.prilevio.guitarpro.rendering.Stylesheet;
import com.prilevio.guitarpro.rendering.TabBar;
import com.prilevio.guitarpro.rendering.TuningView;
import com.prilevio.guitarpro.rendering.UpperBand;
import com.prilevio.guitarpro.rse.Conductor;
import com.prilevio.guitarpro.scorestructure.Bar;
import com.prilevio.guitarpro.scorestructure.Beat;
import com.prilevio.guitarpro.scorestructure.MasterBar;
import com.prilevio.guitarpro.scorestructure.Score;
import com.prilevio.guitarpro.scorestructure.Track;
import com.prilevio.guitarpro.scorestructure.Voice;
import com.prilevio.guitarpro.views.ChordDiagramsLayout;
import com.prilevio.guitarpro.views.ScoreNavigationBar;

import java.util.ArrayList;

/**
 * Implements both gesture listener interfaces, so the single GestureDetector created in initVars
 * reports taps, long presses, flings and double taps straight back into this object.
 */
public class ScoreRenderer implements BarRendererManagement, GestureDetector.OnGestureListener,
        GestureDetector.OnDoubleTapListener {
	///////////////////////////////////////////////////////////////////////////

	public static final int MAX_LAYERS = 6;
	/**
	 * Set during a build to the staff count times the number of enabled notation kinds. It is only
	 * reported through getLayerCount; loops elsewhere walk all MAX_LAYERS slots and skip empty
	 * lists.
	 */
	protected int layerCount = 0;
	/**
	 * One list per layer, indexed by bar, so graphicLayer[l].get(i) is bar i's renderer on layer
	 * l. For each staff the layers come in the order upper band, standard, slash, tablature. Each
	 * build replaces every slot with a fresh list, and many methods assume index i exists in every
	 * non-empty list.
	 */
	protected BarRendererList graphicLayer[] = new BarRendererList[MAX_LAYERS];

	/**
	 * Bracket views currently added to scoreView; each layout pass removes them from the view
	 * before clearing the list, so old brackets do not stay on screen.
	 */
	protected ArrayList<Accolade> accolades = new ArrayList<Accolade>();

	/**
	 * Notified when a build attempt ends, both after a full build and on the early exit when the
	 * layout view or track is missing.
	 */
	public interface OnFinishBuildScoreViewListener {
		public void onFinishBuildScoreView();
	}

	/**
	 * Receives gesture and scroll notifications from this renderer; initListeners assigns the
	 * player activity to it, and onScrollChanged casts it back to that activity.
	 */
	public static interface OnScoreViewTapListener {
		void onHandleTapTouchAtPoint(Object... point);
		void onHandleLongTapTouchAtPoint(PointF point, int barIndex);
		void onHandleDoubleTapTouchAtPoint(PointF point, int barIndex);
		void onHandleSingleTapTouchConfirmed(PointF point);
		boolean onOnFlingHappened(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
		void onScrollViewDidBeginDragging();
		void onScrollViewDidEndDragging();
		void onTouchEvent(int action);
		/**
		 * Receives the bar under the cursor and its nearest sounding tick after each scroll
		 * change.
		 */
		void onScrollHasChanged(int barIndex, int tick);
		void onScoreNavigationBarDidEndDragging();
	}

	///////////////////////////////////////////////////////////////////////////

    public class BarRendererList extends ArrayList<BarRenderer> {
        private static final long serialVersionUID = 1L;
    }

	///////////////////////////////////////////////////////////////////////////

    protected OnFinishBuildScoreViewListener buildScoreViewListener;
	protected OnScoreViewTapListener scoreViewTapListener;
	protected Score score = null;
	protected ScoreViewLayout scoreView = null;
		   /**
		    * Scrolling container passed to the constructor; its scroll offsets turn touch
		    * coordinates into score coordinates, and it is the view that the layout and cursor
		    * code scroll.
		    */
		   protected FrameLayout proxy;
	protected Context context;
	/**
	 * Set from the activity in initVars only when an activity instance exists; it selects the
	 * tablet or phone path in layout, cursor, tuning and tap handling.
	 */
	protected boolean isTablet;
	protected int barCount;
	/**
	 * Layer whose renderers answer x-position and tick queries; -1 means unset, and a build sets
	 * it to 0 when it is still unset.
	 */
	protected int mainLayerIndex = -1;
	protected int trackIndex = 0;
	/**
	 * Score size setting, used as an index 0 to 2 into the zoom table and the chord diagram
	 * spacing table.
	 */
	protected int partitionSize;
	protected CursorView cursor = null;
	protected HeaderView header = null;
	protected TuningView tuning = null;
	protected CapoView capo = null;
	protected ChordDiagramsLayout chordDiagramsLayout = null;
	/**
	 * Playback engine taken from the player activity during a build; the cursor, seek and scroll
	 * entry points return early while it is null.
	 */
	protected Conductor conductor;

	///////////////////////////////////////////////////////////////////////////

	protected float firstBarOffset;
	/**
	 * Distance in pixels from the proxy's left edge to the phone cursor. computeMetricsVars sets
	 * it to 100 dp on a phone and 33 dp on a tablet, and firstBarOffset copies it, so at scroll 0
	 * the first bar starts exactly under the cursor.
	 */
	protected float mCursorOffset = 100.0f;

	///////////////////////////////////////////////////////////////////////////

	protected float lastBarOffset;
	/**
	 * Touch-down position that onTouchEvent measures moves against; it is cleared after the first
	 * move that passes the 10 pixel threshold.
	 */
	private  PointF previousMovedPoint;

	///////////////////////////////////////////////////////////////////////////

	protected boolean hasUpperBand;
	protected boolean hasTablature;
	protected boolean hasStdNotation;
	protected boolean hasSlash;

	///////////////////////////////////////////////////////////////////////////

	private boolean forceCursorRefresh = false;

	///////////////////////////////////////////////////////////////////////////

	public ScoreRenderer(Context context, Object view) {
		super();
		// initVars casts view to FrameLayout, so the caller has to pass the scrolling container.
		initVars(context, view);
	}
	///////////////////////////////////////////////////////////////////////////

	protected volatile boolean loading = false;
	/**
	 * loading rejects a second build while one runs, loaded gates touch and scroll handling. Both
	 * are volatile, so writes made on the UI thread during a build are seen by any thread reading
	 * them through isLoaded or isLoading.
	 */
	protected volatile boolean loaded = false;
	private GestureDetector scoreGestureDetector = null;
	/**
	 * Set by onTouchEvent on the first move past the threshold and consumed by onScrollChanged,
	 * which then reports the start of dragging once; ACTION_UP resets it.
	 */
	private boolean isFirstMovedEvent = false;
	public static final int FLING_MIN_VELOCITY = 600;
	public static final int FLING_Y_MIN_DISTANCE = 90;
	public static final int FLING_X_MAX_DISTANCE = 50;

	/**
	 * Set in onDoubleTap and cleared when onDoubleTapEvent handles the second finger-up.
	 */
	protected boolean doubleTapOccured = false;

	////////////////////////////////////////////////////////////////////////////

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true from onDown lets GestureDetector keep tracking the gesture and report
		// taps, flings and long presses for it.
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Fling is handled only on phone
		if (isTablet) {
			// Tablets return false so the fling is not consumed here; on a phone the listener
			// decides and its result is returned.
			return false;
		}

		if (scoreViewTapListener != null) {
			return scoreViewTapListener.onOnFlingHappened(e1, e2, velocityX, velocityY);
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		handleLongTapTouch(e);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// Returns false so scroll motion is not consumed by this listener.
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// Runs on the first finger-up, so the first tap of a double tap is handled here as well;
		// the false return does not stop double-tap detection.
		handleTapTouch(e);
		return false;
	}

	////////////////////////////////////////////////////////////////////////////

	public FrameLayout getProxy() {
		return proxy;
	}

	public boolean isTablet() {
		return isTablet;
	}

	////////////////////////////////////////////////////////////////////////////

	protected float mPixelDensity = 1.0f;

	/**
	 * Cursor view width in pixels (30 dp after computeMetricsVars); half of it is subtracted to
	 * centre the cursor on a tick position.
	 */
	private float mCursorWidth = 30.0f;
	/**
	 * Set to -5 dp. It is subtracted when turning the scroll position into the cursor's score x
	 * and added when turning a play position back into a scroll position, so the two conversions
	 * stay inverse.
	 */
	private float mCursorFakeOffset = -5.0f;
	/**
	 * 90 dp; a tablet build scrolls the proxy to minus this value on y.
	 */
	protected float mTabletHeaderOffset = 90.0f;
	/**
	 * Height of the tablet header frame, which is also the top of the chord list frame below it.
	 */
	private float mHeaderHeight = 100.0f;
	/**
	 * Starting value of each tablet system's height, so every system is preceded by this 10 dp
	 * gap.
	 */
	private float mInterSystemMargin = 10.0f;

	/**
	 * Line spacing for the horizontal tuning row and the capo strip, recomputed as 13 dp.
	 */
	protected int tuningInterSpace = 13;

	/////////////////////////////////////////////////////////////////////////////

	public float getPixelDensity() {
		return mPixelDensity;
	}

	public void setPixelDensity(float aPixelDensity) {
		mPixelDensity = aPixelDensity;
	}

	public float getTabletHeaderOffset() {
		return mTabletHeaderOffset;
	}

	public float getCursorOffset() {
		return mCursorOffset;
	}

	/////////////////////////////////////////////////////////////////////////////

	/**
	 * Init variables.
	 * */
	protected void initVars(Context context, Object proxy) {
		this.context = context;
		this.proxy = (FrameLayout) proxy;

		// Layout view and tablet mode come from the activity singleton; without it scoreView stays
		// null and isTablet false until a build fetches the layout from the proxy.
		PlayerActivity song = PlayerActivity.getInstance();
		if (song != null) {
			scoreView = (ScoreViewLayout) song.findViewById(R.id.scoreViewLayout);
			isTablet = PlayerActivity.deviceIsInTabletMode();
		}

		scoreGestureDetector = new GestureDetector(context, this);
		scoreGestureDetector.setIsLongpressEnabled(true);

		GlobalSettings settings = GlobalSettings.getInstance(context);
		// Defaults to 1, the middle entry of the size tables.
		partitionSize = settings.readInt(GlobalSettings.PLAYER_SET_SCORESIZE, 1);
		diagramsInScore = settings.readBool(GlobalSettings.PLAYER_SHOW_CHORDDIAGRAMS_IN_SCORE, false);
		// Starts false; the build decides from orientation and visible layers whether diagrams are
		// actually drawn.
		drawDiagramsInScore = false;
		// Runs after isTablet is known, because the cursor offset and therefore firstBarOffset
		// depend on it.
		computeMetricsVars();
	}

	/**
	 * Converts every dp constant to pixels through DisplayMetricsHelper, overwriting the field
	 * initialisers.
	 */
	protected void computeMetricsVars() {
		// Compute density
		mPixelDensity = DisplayMetricsHelper.dpToPixel(1.0f);

		// Compute cursor width
		mCursorWidth = DisplayMetricsHelper.dpToPixel(30.0f);
		// The cursor offset doubles as firstBarOffset below, so bars start 33 dp from the left on
		// a tablet and 100 dp on a phone.
		mCursorOffset = DisplayMetricsHelper.dpToPixel(isTablet ? 33.0f : 100.0f);
		mCursorFakeOffset = DisplayMetricsHelper.dpToPixel(-5.0f);

		// Compute the tablet header offset
		mTabletHeaderOffset = DisplayMetricsHelper.dpToPixel(90);

		// Compute the tablet header height
		mHeaderHeight = DisplayMetricsHelper.dpToPixel(100);

		mInterSystemMargin = DisplayMetricsHelper.dpToPixel(10);

		// Compute size of tap area to go to next measure
		NAVIGATION_TAP_WIDTH = (int) DisplayMetricsHelper.dpToPixel(60);

		// Compute first measure offset
		firstBarOffset = mCursorOffset;

		// Compute last measure offset
		lastBarOffset = DisplayMetricsHelper.dpToPixel(33);

		// Compute intervling space for tuning
		tuningInterSpace = (int) DisplayMetricsHelper.dpToPixel(13);
	}

	/**
	 * Zoom factors indexed by partitionSize 0 to 2; the phone table below holds the same values.
	 */
	private final float partitionSizeRatio[] = { 0.8f, 1.0f, 1.4f };
	private final float partitionSizeRationPhone[] = { 0.8f, 1.0f, 1.4f };

	/**
	 * Returns the table factor times pixel density, e.g. partitionSize 2 at density 2.0 gives 1.4
	 * × 2.0 = 2.8. The phone table is chosen only when the activity exists and reports phone mode.
	 */
	public float computeBarRendererZoomFromPartitionSize() {
		float zoom;
		float ps = partitionSize;
		boolean isPhone = false;

		PlayerActivity act = PlayerActivity.getInstance();
		if (act != null) {
			isPhone = PlayerActivity.deviceIsInPhoneMode();
		}

		ps = Math.min(Math.max(ps, 0.0f), 2.0f);
		if (isPhone) {
			zoom = partitionSizeRationPhone[partitionSize] * mPixelDensity;
		} else {
			zoom = partitionSizeRatio[partitionSize] * mPixelDensity;
		}

		return zoom;
	}

	///////////////////////////////////////////////////////////////////////////

	public void releaseVars() {
		// Drops both listener references so the renderer no longer holds the activity through
		// them.
		buildScoreViewListener = null;
		scoreViewTapListener = null;
	}

	public ScoreViewLayout getScoreView() {
		return scoreView;
	}

	public CursorView getCursor() {
		return cursor;
	}

	public ChordDiagramsLayout getChordDiagramsView() {
		return chordDiagramsLayout;
	}
	public HeaderView getHeader() {
		return header;
	}
	public TuningView getTuning() {
		return tuning;
	}

		///////////////////////////////////////////////////////////////////////////

	public CapoView getCapo() {
			return capo;
		}

		///////////////////////////////////////////////////////////////////////////

	public int getTrackIndex() {
		return trackIndex;
	}

	public void setTrackIndex(int track) {
		trackIndex = track;
	}

	public int getPartitionSize() {
		return partitionSize;
	}

	/**
	 * Only stored; the zoom changes when the phone layout pass or the next build calls
	 * computeBarRendererZoomFromPartitionSize.
	 */
	public void setPartitionSize(int aPartitionSize) {
		this.partitionSize = aPartitionSize;
	}

	public int getMainLayerIndex() {
		return mainLayerIndex;
	}

	public void setMainLayerIndex(int aMainLayerIndex) {
		this.mainLayerIndex = aMainLayerIndex;
	}

	public boolean hasStdNotation() {
		return hasStdNotation;
	}

	public boolean hasTablature() {
		return hasTablature;
	}

	/**
	 * Returns true if the chord list must be drawn inside the score.
	 * False otherwise.
	 * */
	public boolean isDiagramsInScore() {
		return diagramsInScore;
	}

	/**
	 * User setting for chord diagrams in the score, re-read by
	 * updateForDiagramInScoreWithOrientation.
	 */
	private boolean diagramsInScore;

	/**
	 * Returns true if the chord list must be drawn in the score.
	 * False otherwise.
	 * */
	public boolean isDrawDiagramsInScore() {
		return drawDiagramsInScore;
	}

	/**
	 * The setting combined with the layout check: false in landscape on a small phone that shows
	 * both tablature and standard notation.
	 */
	private boolean drawDiagramsInScore;

////////////////////////////////////////////////////////////////////////////

	private static int NAVIGATION_TAP_WIDTH = 50;

	/**
	 * Left x of the first bar of every row; the brackets are drawn 10 pixels left of it.
	 */
	public float firstBarOffset() {
		return firstBarOffset;
	};

	protected float lastBarOffset() {
		return lastBarOffset;
	}

	/**
	 * Clears the first-bar-of-system flag that controls clef display on every bar after the first,
	 * or on every bar when exceptFirst is false; the tablet layout then sets it again on each
	 * system's first bar. It walks score.barCount() entries, so each non-empty layer must hold one
	 * renderer per bar.
	 */
	private void cleanKeySettingsForBarRenderersExceptFirst(boolean exceptFirst) {
		for (int i = 0; i < MAX_LAYERS; i++) {
			if (graphicLayer[i].size() == 0) {
				continue;
			}

			for (int j = exceptFirst ? 1 : 0; j < score.barCount(); j++) {
				graphicLayer[i].get(j).considerCleForFirstBarOnSystem(false);
			}
		}
	}

	/**
	 * Lays all bars out in one row: zoom is fitted to the height, bars of a column share one
	 * width, layers stack top to bottom, and the stack is centred vertically. Returns the end x of
	 * the last bar plus the proxy width minus the cursor offset, so the last bar can scroll under
	 * the cursor, together with the stacked height.
	 */
	private PointF placeBarRendererForPhoneForOrientation(int orientation) {
		if (scoreView == null) {
			// No layout view yet: report an empty size.
			return new PointF();
		}

		int layer, i;
		int layerHeight = 0;
		float staffHeight = 0;
		final int[] layersHeights = new int[MAX_LAYERS];
		// Starting zoom is the size-setting zoom floored to a multiple of 1/16.
		float ratio = adjustRatio(computeBarRendererZoomFromPartitionSize());

		// Usable height is the measured height minus 10 px, minus the capo strip in editable mode
		// when a capo is set, minus a horizontal tuning row.
		float boundHeight = scoreView.getMeasuredHeight() - 10.0f;
		if (score.isEditableMode() && capo != null && capo.getCapoFret() > 0) {
			boundHeight -= capo.getHeight();
		}
		if (!isTablet && tuning != null && tuning.isHorizontal()) {
			boundHeight -= tuning.getHeight();
		}

		int stage = 0;
		// Apply ratio
		for (layer = 0; layer < MAX_LAYERS; layer++) {
			if (graphicLayer[layer] == null) {
				continue;
			}

			for (BarRenderer br : graphicLayer[layer]) {
				br.setZoom(ratio);
			}
		}

		// Equalises layer heights, column widths and accidental widths after the zoom change, so
		// the heights summed below reflect the new zoom.
		sameHeightForBarOfSameLayer();
		sameWidthForBarOfSameMasterBar();
		sameAccidentalWidthOfSameMasterBar();

		// staffHeight is the sum, over layers, of the tallest renderer on each layer.
		for (layer = 0; layer < MAX_LAYERS; layer++) {
			if (graphicLayer[layer] == null) {
				continue;
			}

			layerHeight = 0;
			for (BarRenderer br : graphicLayer[layer]) {
				if (br.getIdealHeight() > layerHeight) {
					layerHeight = br.getIdealHeight();
				}
			}

			staffHeight += layerHeight;
		}

		// Shrink the ratio (at most 3 times) until the staves fit the available height
		while (staffHeight > (boundHeight - 5.0f) && stage++ < 3) {
			// Scales the ratio by available over needed height: ratio 1.5 with boundHeight 410 and
			// staffHeight 600 becomes 1.5 × 400 / 600 = 1.0 before flooring. The loop measures
			// again because floored zoom and integer heights may still overflow, and the stage
			// counter allows at most three shrinks.
			ratio = ratio * ((boundHeight - 10.0f) / staffHeight);

			// Set new ration
			ratio = adjustRatio(ratio);

			for (layer = 0; layer < MAX_LAYERS; layer++) {
				if (graphicLayer[layer] == null) {
					continue;
				}

				for (BarRenderer br : graphicLayer[layer]) {
					br.setZoom(ratio);
				}
			}

			sameHeightForBarOfSameLayer();
			sameWidthForBarOfSameMasterBar();
			sameAccidentalWidthOfSameMasterBar();

			staffHeight = 0.0f;
			for (layer = 0; layer < MAX_LAYERS; layer++) {
				if (graphicLayer[layer] == null) {
					continue;
				}

				layerHeight = 0;
				for (BarRenderer br : graphicLayer[layer]) {
					if (br.getIdealHeight() > layerHeight) {
						layerHeight = br.getIdealHeight();
					}
				}

				staffHeight += layerHeight;
			}
		}

		final int spaceBetweenWidgetAndScore = 10;

		// Last step: take into account negative offset
		int top;
		int height = 0;

		// First and last layers that are real staves; upper bands are skipped, so the bracket
		// spans only staff lines.
		int firstLayerWithStaff = -1;
		int lastLayerWithStaff = -1;
        for (layer = 0; layer < MAX_LAYERS; layer++) {
        	if (graphicLayer[layer] == null || graphicLayer[layer].size() == 0) {
        		continue;
        	}

        	// Each layer's top is the running sum of the bar-0 heights above it; heights were
        	// equalised per layer, so bar 0 stands for the whole layer.
        	top = height;
        	layersHeights[layer] = top;

        	BarRenderer bar2;
        	height += (bar2 = graphicLayer[layer].get(0)).getIdealHeight();

        	if (bar2 instanceof UpperBand) {
        		continue;
        	}
        	if (firstLayerWithStaff == -1) {
        		firstLayerWithStaff = layer;
        	}
        	lastLayerWithStaff = layer;
        }

        // Center the staves vertically in the available height
        int diffHeightHeightScoreOffset = (int) ((boundHeight + spaceBetweenWidgetAndScore - height) / 2.0f);

        // Last step: correctly hide the clef / key signature
        cleanKeySettingsForBarRenderersExceptFirst(true);

        // System accolade
        int top_ = 0;
        int and_ = 0;
		float lef = 0;
        // Brackets from the previous pass are removed from the view before the list is emptied.
        for (Accolade accolade : accolades) {
        	scoreView.removeView(accolade);
        }

        accolades.clear();

        if (score != null) {
        	BarRenderer barRenderer1;
        	BarRenderer barRenderer2;
        	barRenderer1 = graphicLayer[firstLayerWithStaff].get(0);
        	barRenderer2 = graphicLayer[lastLayerWithStaff].get(0);
        	// The bracket runs from the first staff's top line to the last staff's bottom line,
        	// both shifted by the centring offset; e.g. boundHeight 400 and a stack height of 300
        	// give (400 + 10 − 300) / 2 = 55 pixels down.
        	top_ = (int) (layersHeights[firstLayerWithStaff] + barRenderer1.getFirstLineOffset() + diffHeightHeightScoreOffset);
        	and_ = (int) (layersHeights[lastLayerWithStaff] + barRenderer2.getLastLineOffset() + diffHeightHeightScoreOffset);
        	// The bracket is 20 px wide, starting 10 px left of the first bar.
        	lef = firstBarOffset() - 10;

        	RectF frame = new RectF(lef,
        						    top_,
        						    lef + 20,
        						    and_ + 1);

        	Accolade accolade = new Accolade(context);
        	accolade.setFrame(frame);
        	// A single-staff track gets a linear bracket.
        	accolade.setLinear(score.getTrackByIndex(trackIndex).getStaffCount() == 1);
        	accolades.add(accolade);
        	scoreView.addView(accolade);
        }

        // Layout bar renderers
        float lastX = firstBarOffset();
        // lastX walks left to right; each column takes the widest renderer among the layers, and
        // every layer's renderer in that column gets the same x range.
        for (i = 0; i < barCount; i++) {
        	int w = 0;
        	for (layer = 0; layer < MAX_LAYERS; layer++) {
        		if (graphicLayer[layer] == null || graphicLayer[layer].size() == 0) {
        			continue;
        		}
        		int idealWidth = graphicLayer[layer].get(i).getIdealWidth();
        		w = Math.max(w, idealWidth);
        	}

        	for (layer = 0; layer < MAX_LAYERS; layer++) {
        		if (graphicLayer[layer] == null || graphicLayer[layer].size() == 0) {
        			continue;
        		}

        		BarRenderer barRenderer = graphicLayer[layer].get(i);
        		RectF frame = new RectF (lastX, layersHeights[layer] + diffHeightHeightScoreOffset,
        								 lastX + w, layersHeights[layer] + diffHeightHeightScoreOffset + barRenderer.getIdealHeight());
        		// All bars on a phone belong to one row, so only the final bar is flagged as last
        		// of its system.
        		barRenderer.setLastBarOfSystem(i == barCount - 1);
        		barRenderer.setFrame(frame);
        	}

        	lastX += w;
        }
        return new PointF(lastX + proxy.getWidth() - mCursorOffset, height);
	}

	// Algorithm of render for tablet
	private PointF placeBarRendererForTabletForOrientation(int orientation) {
		// Uses the score view's measured size as the layout rectangle.
		RectF bounds = new RectF(0.0f, 0.0f, scoreView.getMeasuredWidth(), scoreView.getMeasuredHeight());
		return placeBarRendererForTabletForOrientationInRect(orientation, bounds);
	}

	/**
	 * Wraps bars into systems across rect's width below the header and chord list, each system a
	 * vertical stack of all layers. Bars join a system while their ideal widths fit between the
	 * first and last bar offsets, then are stretched by a common ratio to fill that width. Returns
	 * rect's width and the y just below the last system.
	 */
	public PointF placeBarRendererForTabletForOrientationInRect(int orientation, RectF rect) {
		float headerHeight = mHeaderHeight;
		int layer = 0;
		int i;
		header.setFrame( new RectF(0, 0 , rect.width(), headerHeight));
		// Uses layer 0, or layer 1 when layer 0 is empty, as the layer whose widths decide where
		// lines break.
		layer = graphicLayer[layer].size() == 0 ? 1 : 0;

		if (layer == MAX_LAYERS) { // Avoid a crash
			return new PointF(0, 0);
		}

		BarRendererList firstLayerList = graphicLayer[layer];

		// Vertical offset of the current system
		float topOffset = header.getFrame().height();
		// Systems start below the header and, when present, the chord list frame.
		topOffset += (chordDiagramsLayout != null ? chordDiagramsLayout.getFrame().height() : 0);


		// Compute y offset of layer
		final int layersHeights[] = new int[MAX_LAYERS];

		int firstLayerWithStaff = -1;
		int lastLayerWithStaff = -1;

		// Height of one system, including the margin between systems
		int systemHeight = (int) mInterSystemMargin;
        // Same stacking as the phone layout, but starting at mInterSystemMargin, so the final
        // systemHeight is the margin plus all layer heights and becomes the step between systems.
        for (int i_ = 0; i_ < MAX_LAYERS; i_++) {
        	if (graphicLayer[i_].size() == 0) {
        		continue;
        	}

        	layersHeights[i_] = systemHeight;

        	BarRenderer bar2;
        	systemHeight += (bar2 = graphicLayer[i_].get(0)).getIdealHeight();
        	if (bar2 instanceof UpperBand) {
        		continue;
        	}

        	if (firstLayerWithStaff == -1) {
        		firstLayerWithStaff = i_;
        	}

        	lastLayerWithStaff = i_;
        }

        // Clears the first-bar flag on every bar, bar 0 included, before the system loop
        // re-enables it per system.
        cleanKeySettingsForBarRenderersExceptFirst(false);

        // Columns share one width before line breaking, so every layer wraps at the same bars.
        sameWidthForBarOfSameMasterBar();
        sameAccidentalWidthOfSameMasterBar();

        for (Accolade accolade : accolades) {
        	scoreView.removeView(accolade);
        }

        accolades.clear();

        BarRenderer barRenderer1;
        BarRenderer barRenderer2;
        barRenderer1 = graphicLayer[firstLayerWithStaff].get(0);
    	barRenderer2 = graphicLayer[lastLayerWithStaff].get(0);
    	// Bracket top and bottom relative to a system's top; each system adds its own topOffset.
    	int top = (int) (layersHeights[firstLayerWithStaff] + barRenderer1.getFirstLineOffset());
    	int and = (int) (layersHeights[lastLayerWithStaff] + barRenderer2.getLastLineOffset());
    	int side = (int) (firstBarOffset() - 10);

		// Refreshes contentViewHeight, which the vertical scrolling code in ensureBeatIsVisible
		// and refreshCursorAnimated compares heights against.
		computeScoreViewScrollHeight();


		////////////////
		int from = 0;
		BarRenderer barRenderer;
        barCount = score.barCount();
        // Each pass builds one system from bar from up to, but not including, bar to.
        while (from < barCount) {
        	int to;

        	// Show the clef on the first bar of the system
    		for (layer = 0; layer < MAX_LAYERS; layer++) {
    			if (graphicLayer[layer].size() != 0) {
    				graphicLayer[layer].get(from).considerCleForFirstBarOnSystem(true);
    			}
    		}
        	// A system holds at least its first bar, even when that bar alone is wider than the
        	// available width.
        	float width = firstLayerList.get(from).getIdealWidth();

        	to = from + 1;

        	RectF frame = new RectF (side, top + topOffset,
					 side + 20, and + topOffset);

        	Accolade accolade = new Accolade(context);
        	accolade.setFrame(frame);
        	accolade.setLinear(score.getTrackByIndex(trackIndex).getStaffCount() == 1);
        	accolades.add(accolade);
        	accolade.invalidate();
        	scoreView.addView(accolade);

        	// Get the count of measure on this system
        	while (to < barCount) {
        		barRenderer = firstLayerList.get(to);
        		// Stops before a bar that would overflow, unless it is the second half of a double
        		// simile, which stays with the first half. E.g. width 1000 with offsets 33 and 33
        		// leaves 934: bars of 300, 300 and 300 fit as 900, and a fourth bar of 300 breaks
        		// the line.
        		if (barRenderer.getIdealWidth() + width > rect.width() - (firstBarOffset() + lastBarOffset())
        				&& (barRenderer.getBar().getSimile() != 2 || !barRenderer.getBar().isSecondSimileOfDouble())) {
        			break;
        		}
        		width += barRenderer.getIdealWidth();
        		++to;
        	}

        	// Guards the division below against a zero total width.
        	if (width == 0) {
        		width += 1.0f;
        	}

        	// Stretch factor that fills the line: 934 / 900 ≈ 1.038, floored to 1.0 by
        	// adjustRatio; the last bar's right edge is then pinned to the margin so the line
        	// still ends flush.
        	float ratio = adjustRatio((rect.width() - (firstBarOffset() + lastBarOffset())) / width);
        	float lastX = firstBarOffset();

        	// The final system keeps natural widths instead of stretching to the full width.
        	if (to == barCount) {
        		ratio = adjustRatio(1.0f);
        	}
        	for (i = from; i < to; i++) {
        		float w = 0.0f;
            	for (layer = 0; layer < MAX_LAYERS; layer++) {
            		if (graphicLayer[layer].size() == 0) {
            			continue;
            		}

            		float idealWidth = graphicLayer[layer].get(i).getIdealWidth();
            		w = Math.max(w, idealWidth);
            	}

            	for (layer = 0; layer < MAX_LAYERS; layer++) {
            		if (graphicLayer[layer].size() == 0) {
            			continue;
            		}

            		barRenderer = graphicLayer[layer].get(i);
            		barRenderer.setLastBarOfSystem(i == to - 1);

            		// Floored so adjacent rows and columns meet on whole pixels.
            		float layerTop = (float) Math.floor(layersHeights[layer] + topOffset);
            		RectF frameOfBarOfLayer = new RectF (lastX,
            										 layerTop,
            					lastX + (float) Math.floor(w * ratio), layerTop + barRenderer.getIdealHeight());

            		// The last bar of every system but the final one extends to the right margin;
            		// in the final system the last bar is extended only when its natural width
            		// would cross that margin.
            		if (i != barCount - 1 && i == to - 1) {
            			frameOfBarOfLayer.right = rect.width() - lastBarOffset();
            		} else if (i == to - 1 && barRenderer.getIdealWidth() + lastBarOffset() > rect.width() - frameOfBarOfLayer.left) {
            			frameOfBarOfLayer.right = rect.width() - lastBarOffset();
            		}

            		barRenderer.setFrame(frameOfBarOfLayer);
            	}

            	// Advances by the first layer's width rather than w; both are equal because column
            	// widths were shared before the loop.
            	lastX += (float) Math.floor(firstLayerList.get(i).getIdealWidth() * ratio);
            }

            from = to;
            topOffset += systemHeight;
        }

        if (score.isEditableMode()) {
        	sameWidthForBarOfSameMasterBar();
        }

        // Width of the layout and total height of the systems
        return new PointF(rect.width(), topOffset);
	}

	/**
	 * For each bar index, sets every layer's ideal width to the widest among them, so stacked
	 * staves share bar lines; e.g. widths 120, 150 and 140 all become 150.
	 */
	private void sameWidthForBarOfSameMasterBar() {
		int max = 0;
        for (int i = 0; i < barCount; i++) {
        	max = 0;
        	for (int l = 0; l < MAX_LAYERS; l++) {
        		if (graphicLayer[l] == null || graphicLayer[l].size() == 0) {
        			continue;
        		}

        		BarRenderer barRenderer = graphicLayer[l].get(i);
        		if (barRenderer.getIdealWidth() > max) {
        			max = barRenderer.getIdealWidth();
        		}
        	}

        	for (int l = 0; l < MAX_LAYERS; l++) {
        		if (graphicLayer[l] == null || graphicLayer[l].size() == 0) {
        			continue;
        		}

        		graphicLayer[l].get(i).setIdealWidth(max);
        	}
        }
	}

	/**
	 * For each layer, finds the span all renderers need around the shared first line, then gives
	 * them all that first-line offset and height so staff lines align across the row. Bounds start
	 * at 0, so the line itself stays inside. E.g. offsets 20 and 30 with heights 80 and 70 give
	 * tops −20 and −30, bottoms 60 and 40, so offset 30 and height 90.
	 */
	private void sameHeightForBarOfSameLayer() {
		int max = 0;
		int min = 0;

		for (int l = 0; l < MAX_LAYERS; l++) {
    		if (graphicLayer[l] == null || graphicLayer[l].size() == 0) {
    			continue;
    		}

    		min = max = 0;
    		for (BarRenderer barRenderer : graphicLayer[l]) {
    			int top = (int) (-barRenderer.getFirstLineOffset());
    			int bottom = top + barRenderer.getIdealHeight();

    			if (top < min) {
    				min = top;
    			}

    			if (bottom > max) {
    				max = bottom;
    			}
    		}

    		max = max - min;

    		for (BarRenderer barRenderer : graphicLayer[l]) {
    			barRenderer.setFirstLineOffset(-min);
    			barRenderer.setIdealHeight(max);
    		}
		}
	}

	/**
	 * Same column-maximum rule for the accidental width, so every layer of a bar reserves the same
	 * space for accidentals.
	 */
	private void sameAccidentalWidthOfSameMasterBar() {
		BarRenderer barRenderer;

        int count = score.barCount();
        for (int i = 0; i < count; i++) {
        	float max = 0.0f;

        	for (int l = 0; l < MAX_LAYERS; l++) {
        		if (graphicLayer[l].size() == 0) {
        			continue;
        		}

        		barRenderer = graphicLayer[l].get(i);
        		if (barRenderer.getAccidentalWidth() > max) {
        			max = barRenderer.getAccidentalWidth();
        		}
        	}

        	for (int l = 0; l < MAX_LAYERS; l++) {
        		if (graphicLayer[l].size() == 0) {
        			continue;
        		}

        		graphicLayer[l].get(i).setAccidentalWidth(max);
        	}
        }
	}

	/**
	 * Posts the build to the activity's UI thread because it creates and adds views; it returns
	 * before the build has run.
	 */
	public void buildScoreView(final Score _score, final int trackIndex, Activity activity) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				buildScoreView_mainThread(_score, trackIndex);
			}
		});
	}

	public int getLayerCount(){
		return layerCount;
	}

	/**
	 * Returns null for an index outside the layer instead of throwing; layer has to be a filled
	 * slot.
	 */
	public BarRenderer getBarRenderer(int index, int layer) {
		if (graphicLayer[layer].size() > index && index >= 0) {
			return graphicLayer[layer].get(index);
		}
		return null;
	}

    /**
     * Falls back to layer 0 while mainLayerIndex is unset.
     */
    public BarRenderer getBarRendererOnMainLayer(int index) {
    	int oLayer = mainLayerIndex == -1 ? 0 : mainLayerIndex;
    	if (graphicLayer[oLayer].size() > index && index >= 0) {
    		return graphicLayer[oLayer].get(index);
    	}
    	return null;
    }

    /**
     * A point outside every bar maps to the last bar when it lies right of that bar's frame, and
     * to bar 0 otherwise.
     */
    public int nearestBarIndexOfPoint(PointF point) {
    	int barIndex = barIndexOfPoint(point);
        if (barIndex < 0) {
        	BarRenderer lastBar = getBarRendererOnMainLayer(barCount - 1);
        	if (lastBar != null && point.x > lastBar.getFrame().right) {
        		barIndex = lastBar.getBar().getIndex();
        	} else {
        		barIndex = 0;
        	}
        }

        return barIndex;
    }

    /**
     * Among standard-notation layers, picks the one whose vertical centre is closest to the point.
     * distance starts at point.y, so a layer wins only when nearer than that; ties keep the
     * earlier layer, and 0 is returned when none qualifies.
     */
    public int getTheClosestLayerStaffOfPoint(PointF refPoint, int barIndex) {
		float distance = refPoint.y;
		int result = 0;

		for (int i = 0; i < MAX_LAYERS; i++) {
			if (graphicLayer[i].size() == 0) {
				continue;
			}

			final BarRenderer barRenderer = graphicLayer[i].get(barIndex);
    		if (barRenderer instanceof StdBar) {
    			final float y = barRenderer.getFrame().top + barRenderer.getFrame().height() / 2.0f;
				final float d = Math.abs(y - refPoint.y);
				if (distance <= d) {
					continue;
				}
				distance = d;
				result = i;
			}
		}

		return result;
	}

	/**
	 * A tab bar is main only when tablature is the sole notation; otherwise tab bars are not, and
	 * any other renderer is main unless neither standard nor slash notation exists.
	 */
	public boolean isBarRendererOnMainLayer(BarRenderer barRenderer) {
    	if (barRenderer instanceof TabBar && hasTablature && !hasStdNotation && !hasSlash) {
    		return true;
    	}

    	if (barRenderer instanceof TabBar || (!hasStdNotation && !hasSlash)) {
    		return false;
    	}

    	return true;
    }

    /**
     * Reads bar 0's line spacing from layer 2 when tablature and standard notation both exist,
     * otherwise from layer 1, the layer right after the first staff's upper band.
     */
    public float getMaxInterspaceFromRendererLayers() {
    	int layerIndex;

    	if (hasTablature && hasStdNotation) {
			layerIndex = 2;
		} else {
			layerIndex = 1;
		}
    	return graphicLayer[layerIndex].get(0).getInterSpace();
    }

	/**
	 * Redraws only bars whose selection state may have changed: old and new endpoints, and bars
	 * inside exactly one of the two open ranges. Layer 0 is not visited. E.g. old 2..6 and new
	 * 4..8 redraw 2, 4, 6 and 8, plus 3 and 7, but skip 5, which lies inside both.
	 */
	public void refreshBarsRenderersForMultipleSelection(int newBarIndexAtBegin,
														 int newBarIndexAtEnd,
														 int oldBarIndexAtBegin,
														 int oldBarIndexAtEnd) {
		BarRenderer br;
		// A missing endpoint redraws every bar on layers 1 and up.
		if (newBarIndexAtBegin == -1 || newBarIndexAtEnd == -1) {
			// must invalidate all
			for (int l = 1; l < MAX_LAYERS; l++) {
				if (graphicLayer[l].size() == 0) {
					continue;
				}

				for (BarRenderer barRenderer : graphicLayer[l]) {
					barRenderer.setNeedsDisplay();
				}
			}
			return;
		}

		for (int l = 1; l < MAX_LAYERS; l++) {
			if (graphicLayer[l].size() == 0) {
				continue;
			}

			for (BarRenderer barRenderer : graphicLayer[l]) {
				final int i = barRenderer.getBar().getIndex();
				if (i == newBarIndexAtBegin || i == newBarIndexAtEnd) {
					br = barRenderer;
					br.setNeedsDisplay();
					continue;
				}
				if (i == oldBarIndexAtBegin || i == oldBarIndexAtEnd) {
					br = barRenderer;
					br.setNeedsDisplay();
					continue;
				}

				boolean matchCurrentSelection = i > newBarIndexAtBegin && i < newBarIndexAtEnd;
				boolean matchPreviousSelection = i > oldBarIndexAtBegin && i < oldBarIndexAtEnd;

				if (matchCurrentSelection && matchPreviousSelection) {
					continue;
				}

				if (!(matchCurrentSelection || matchPreviousSelection)) {
					continue;
				}

				// Current and previous loop ranges are different
				br = barRenderer;
				br.setNeedsDisplay();
			}
		}
	}

	/**
	 * With several staves the main layer's frame height is used; otherwise the frame heights of
	 * the bar's non-upper-band layers are summed.
	 */
	public float computeSystemHeightForBarIndex(int barIndex) {
		final int trackCount = score.getTrackByIndex(trackIndex).getStaffCount();
		float result = 0.0f;

		if (trackCount > 1) {
			BarRenderer br = getBarRendererOnMainLayer(barIndex);
			if (br != null) {
				result = br.getFrame().height();
			}
		} else {
			final int realIndex = barIndex;
			for (int i = 0; i < MAX_LAYERS; i++) {
				if (graphicLayer[i].size() == 0) {
					continue;
				}

				final BarRenderer br = graphicLayer[i].get(realIndex);
				if (br instanceof UpperBand) {
					continue;
				}

				if (br == null) {
					continue;
				}

				result += br.getFrame().height();
			}
		}

		return result;
	}

	/**
	 * Return a view containing on its sublayer all
	 * the BarRenderers of the currently loaded score.
	 * */
	public ScoreViewLayout getBarRenderers() {
		return scoreView;
	}

	/**
	 * @return the scoreViewLayout completly build and inflated.
	 * */
	protected ScoreViewLayout initScoreViewLayout() {
		return  (ScoreViewLayout) proxy.findViewById(R.id.scoreViewLayout);
	}

	///////////////////////////////////////////////////////////////////////////

	protected void initListeners() {
		// Both listeners point at the activity singleton; without one they keep their previous
		// values.
		PlayerActivity song = PlayerActivity.getInstance();
		if (song != null) {
			buildScoreViewListener = song;
			scoreViewTapListener = song;
		}
	}

	/**
	 * Returns 0, which is Configuration.ORIENTATION_UNDEFINED, when no activity exists.
	 */
	protected int currentOrientation() {
		int orientation = 0;

		PlayerActivity song = PlayerActivity.getInstance();
		if(song != null) {
			orientation = song.getResources().getConfiguration().orientation;
		}

		return orientation;
	}

	///////////////////////////////////////////////////////////////////////////

	public void buildScoreView_mainThread(Score _score, int trackIndex) {
		// Rebuilds the score view for one track: clears the layout view, adds header and chord
		// list on a tablet, picks the notation layers, creates one renderer per bar, staff and
		// layer linked to its neighbours, equalises sizes, places them, resets the scroll and
		// builds cursor, tuning and capo views. A call made during a running build is dropped, not
		// queued.
		if (this.loading) {
			Log.d("DEBUG", "Already loading a score");
			return;
		}
		this.loading = true;

		this.trackIndex = trackIndex;
		Track track = _score.getTrackByIndex(this.trackIndex);
		this.score = _score;

		if (PlayerActivity.getInstance() != null) {
			this.conductor = PlayerActivity.getInstance().getConductor();
		}
		this.scoreView = initScoreViewLayout();
		this.initListeners();

		// Without a layout view or track the build ends here but still counts as loaded and still
		// notifies the listener.
		if (scoreView == null || track == null) {
			this.loaded = true;
			this.loading = false;
			this.buildScoreViewListener.onFinishBuildScoreView();
			return;
		}
		scoreView.setScoreRenderer(this);
		scoreView.removeAllViews();
		// Forgets the cursor so buildCursorView looks it up again or, on a tablet, creates and
		// re-adds it after the children were removed.
		cursor = null;

		if (this.isTablet) {
			this.header = new HeaderView(this.context);
			this.header.setScore(_score);
			scoreView.addView(this.header);

			this.chordDiagramsLayout = new ChordDiagramsLayout(this.context);
			this.chordDiagramsLayout.setTrack(track);

			// Chord diagram spacing is 12 scaled by the size setting: 10.8, 12 or 13.2 for sizes
			// 0, 1 and 2.
			float size = new float[]{0.9f, 1.0f, 1.1f}[this.partitionSize] * 12.0f;
			this.chordDiagramsLayout.setInterspace(size);
			this.chordDiagramsLayout.setStringCount(track.stringCount());
			scoreView.addView(this.chordDiagramsLayout);
		}

		if (this.accolades != null) {
			this.accolades.clear();
		}

		// The upper band layer exists for every track.
		this.hasUpperBand = true;
		// Tablature and slash need a stringed track; the score's representation decides the rest.
		this.hasTablature = _score.representationContainsTablature() && track.isStringed();
		this.hasSlash = _score.representationContainsSlash() && track.isStringed();
		this.hasStdNotation = _score.representationContainsStandard();

		if (!this.hasTablature && !this.hasSlash && !this.hasStdNotation) {
			this.hasStdNotation = true;
		}

		int layout = currentOrientation();
		boolean lg = DisplayMetricsHelper.isLargeScreen(this.scoreView.getContext());

		// Chord diagrams are not drawn in the score in landscape on small phones showing both tablature and standard notation
		boolean inline = !(layout != Configuration.ORIENTATION_PORTRAIT && this.hasTablature
				&& this.hasStdNotation && !lg && !this.isTablet);

		this.drawDiagramsInScore = this.diagramsInScore && inline;
		// Upper bands are created between UpperBand.prepare() and UpperBand.finish(), the same
		// bracket used when their bars are reassigned later.
		UpperBand.prepare();
		// E.g. one staff with upper band, standard and tablature gives 3 layers; two such staves
		// give 6.
		this.layerCount = track.getStaffCount() * ((this.hasUpperBand ? 1 : 0)
				+ (this.hasTablature ? 1 : 0) + (this.hasSlash ? 1 : 0) + (this.hasStdNotation ? 1 : 0));

		// Fresh lists on every build, so renderers of a previous score leave the layers.
		for (int i = 0; i < MAX_LAYERS; i++) {
			this.graphicLayer[i] = new BarRendererList();
		}
		this.barCount = _score.barCount();

		float zoom = this.computeBarRendererZoomFromPartitionSize();

		for (int i = 0, n = this.barCount; i < n; i++) {
			// l restarts at 0 for each bar and advances once per created renderer, so a given
			// staff and notation lands in the same layer list for every bar.
			int l = 0;
			for (int m = 0, count = track.getStaffCount(); m < count; m++) {
				MasterBar masterBar = _score.getMasterBarByIndex(i);
				MasterBar previousMasterBar = masterBar.getPrevSibiling();
				Bar bar = track.getBarAtIndexAndStaffIndex(i, m);

				boolean considerCle = false;
				boolean renderTimeSignature = false;
				boolean renderAccidental = false;
				boolean renderTripletFeel = false;

				// Bar 0 shows clef and time signature; later bars show a time signature only when
				// numerator or denominator differ from the previous master bar.
				if (i == 0) {
					considerCle = true;
					renderTimeSignature = true;
				} else if (previousMasterBar == null || (masterBar.getSigNumerator() == previousMasterBar.getSigNumerator()
						&& masterBar.getSigDenominator() == previousMasterBar.getSigDenominator())) {
					// Same time signature as the previous bar
				} else {
					renderTimeSignature = true;
				}

				// Triplet feel is marked at bar 0 when set and wherever it differs from the
				// previous bar.
				if ((i == 0 && masterBar.getTripletFeel() != MasterBar.TripletFeel.NO_TRIPLET_FEEL)
						|| (previousMasterBar != null && masterBar.getTripletFeel() != previousMasterBar.getTripletFeel())) {
					renderTripletFeel = true;
				}

				// The key signature is drawn when the sharp count changes, or at bar 0 when it is
				// not zero.
				if ((previousMasterBar != null && bar.masterBar().getSharpCount() != previousMasterBar.getSharpCount())
						|| (i == 0 && bar.masterBar().getSharpCount() != 0)) {
					renderAccidental = true;
				}

				if (this.hasUpperBand) {
					UpperBand upperBand = new UpperBand(this.context, Stylesheet.bandNotationSpacing());
					upperBand.setZoom(zoom);
					upperBand.setScoreRenderer(this);
					upperBand.setBelongToFirstStaff(m == 0);
					// Only the first staff's band draws section markings.
					upperBand.setDrawSection(m == 0);
					// Displayed numbers count from 1 unless the score starts with an anacrusis, in
					// which case the pickup bar shows 0.
					upperBand.setDrawnBarIndex(i + (_score.isAnacrusis() ? 0 : 1));
					upperBand.setDrawCle(considerCle);
					upperBand.setConsiderCle(considerCle);
					upperBand.setConsiderSignature(renderTimeSignature);
					upperBand.setConsiderAccidental(renderAccidental);
					upperBand.setDrawTripletFeel(renderTripletFeel);
					upperBand.setLastBar(i == this.barCount - 1);

					// Links this renderer with the previous bar's renderer on the same layer,
					// which relies on l mapping to the same layer for every bar.
					if (i > 0) {
						BarRenderer prev = this.graphicLayer[l].get(i - 1);
						upperBand.setPreviousBarRenderer(prev);
						prev.setNextBarRenderer(upperBand);
					}
					upperBand.setBar(bar);
					upperBand.setStaffIndexAssociated(m);
					this.graphicLayer[l].add(upperBand);
					scoreView.addView(upperBand);
					++l;
				}

				if (this.hasStdNotation) {
					StdBar stdBar = new StdBar(this.context, Stylesheet.standardNotationSpacing(!this.isTablet));
					stdBar.setZoom(zoom);
					stdBar.setScoreRenderer(this);
					stdBar.setDrawSignature(renderTimeSignature);
					stdBar.setDrawBarNumber(true);
					stdBar.setDrawnBarIndex(i + (_score.isAnacrusis() ? 0 : 1));
					stdBar.setDrawCle(considerCle);
					stdBar.setConsiderCle(considerCle);
					stdBar.setConsiderSignature(renderTimeSignature);
					stdBar.setLastBar(i == this.barCount - 1);

					// Drum tracks get no key signature on the standard staff.
					if (!track.isDrumkit()) {
						stdBar.setConsiderAccidental(renderAccidental);
						stdBar.setDrawAccidental(renderAccidental);
					}
					if (i > 0) {
						BarRenderer prev = this.graphicLayer[l].get(i - 1);
						stdBar.setPreviousBarRenderer(prev);
						prev.setNextBarRenderer(stdBar);
					}
					stdBar.setBar(bar);
					stdBar.setStaffIndexAssociated(m);
					this.graphicLayer[l].add(stdBar);
					scoreView.addView(stdBar);
					++l;
				}

				if (this.hasSlash) {
					StdBar stdBar = new StdBar(this.context, Stylesheet.standardNotationSpacing(!this.isTablet));
					stdBar.setZoom(zoom);
					stdBar.setScoreRenderer(this);
					// The slash staff draws the time signature only when it is the sole notation.
					stdBar.setDrawSignature(!this.hasStdNotation && !this.hasTablature && renderTimeSignature);
					stdBar.setDrawBarNumber(true);
					stdBar.setDrawnBarIndex(i + (_score.isAnacrusis() ? 0 : 1));
					stdBar.setDrawCle(considerCle);
					stdBar.setConsiderCle(considerCle);
					stdBar.setConsiderSignature(renderTimeSignature);
					stdBar.setStaffIndexAssociated(m);
					stdBar.setBar(bar);
					stdBar.setLastBar(i == this.barCount - 1);
					stdBar.setSlashMode(true);
					stdBar.setConsiderAccidental(renderAccidental);

					if (i > 0) {
						BarRenderer prev = this.graphicLayer[l].get(i - 1);
						stdBar.setPreviousBarRenderer(prev);
						prev.setNextBarRenderer(stdBar);
					}
					this.graphicLayer[l].add(stdBar);
					scoreView.addView(stdBar);
					++l;
				}

				if (this.hasTablature) {
					TabBar tabBar = new TabBar(this.context, Stylesheet.tablatureNotationSpacing(!this.isTablet));
					tabBar.setZoom(zoom);
					tabBar.setScoreRenderer(this);
					// Tablature draws its own rhythm band only without standard or slash staves,
					// and takes over time signature and bar numbers when no standard staff exists.
					tabBar.setShowRhythmicBand(!this.hasStdNotation && !this.hasSlash);
					tabBar.setDrawSignature(!this.hasStdNotation && renderTimeSignature);
					tabBar.setDrawBarNumber(!this.hasStdNotation);
					tabBar.setDrawnBarIndex(i + (_score.isAnacrusis() ? 0 : 1));
					tabBar.setDrawCle(considerCle);
					tabBar.setConsiderCle(considerCle);
					tabBar.setConsiderSignature(renderTimeSignature);
					tabBar.setConsiderAccidental(renderAccidental);
					tabBar.setLastBar(i == this.barCount - 1);

					if (i > 0) {
						BarRenderer prev = this.graphicLayer[l].get(i - 1);
						tabBar.setPreviousBarRenderer(prev);
						prev.setNextBarRenderer(tabBar);
					}
					tabBar.setBar(bar);
					tabBar.setStaffIndexAssociated(m);
					this.graphicLayer[l].add(tabBar);
					scoreView.addView(tabBar);
					++l;
				}
			}
		}

		UpperBand.finish();

		if (this.mainLayerIndex == -1) {
			this.mainLayerIndex = 0;
		}

		this.sameHeightForBarOfSameLayer();
		this.sameWidthForBarOfSameMasterBar();
		this.sameAccidentalWidthOfSameMasterBar();
		this.placeBarRenderersForOrientation(Configuration.ORIENTATION_UNDEFINED);

		if (this.proxy != null) {
			if (this.isTablet) {
				// A tablet is scrolled to a negative y of the header offset; a phone is scrolled
				// to firstBarOffset minus the cursor offset, which is 0 since both are equal.
				this.proxy.scrollTo(0, (int)-mTabletHeaderOffset);
			} else {
				this.proxy.scrollTo((int)(firstBarOffset() - mCursorOffset), 0);
			}
		}

		this.buildCursorView();
		this.buildTuningView();
		this.buildCapoView();
		// Places the cursor for the conductor's current position without animation; loaded is
		// still false here, so its fretboard refresh is skipped.
		this.refreshCursorAnimated(false, false);
		this.loaded = true;
		this.loading = false;

		if (this.buildScoreViewListener != null) {
			this.buildScoreViewListener.onFinishBuildScoreView();
		}
	}

	///////////////////////////////////////////////////////////////////////////

	public boolean onTouchEvent(MotionEvent ev) {
		// Filters touches before the gesture detector: nothing is handled before a build finishes,
		// and moves of 10 pixels or less from the down point along the scroll axis (x on a phone,
		// y on a tablet) return false without reaching the detector.
		if (!loaded) {
			return false;
		}

		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			if (scoreViewTapListener != null) {
				scoreViewTapListener.onTouchEvent(ev.getAction());
			}
			// previousMovedPoint is the anchor for the move threshold below.
			previousMovedPoint = new PointF(ev.getX(), ev.getY());
		}

		if (ev.getAction() == MotionEvent.ACTION_UP) {
			isFirstMovedEvent = false;
		}

		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			boolean noObstacle = false;
			if (previousMovedPoint != null) {
				if (!isTablet) {
					noObstacle = Math.abs(previousMovedPoint.x - ev.getX()) > 10 ? true : false;
				} else {
					noObstacle = Math.abs(previousMovedPoint.y - ev.getY()) > 10 ? true : false;
				}
				// Ignore small moves
				if (!noObstacle) {
					return false;
				}
			}

			// The first move past the threshold flags dragging for onScrollChanged and drops the
			// anchor, so later moves skip the check.
			if (!isFirstMovedEvent && noObstacle) {
				isFirstMovedEvent = true;
				previousMovedPoint = null;
			}
		}

		return scoreGestureDetector.onTouchEvent(ev);
	}

	///////////////////////////////////////////////////////////////////////////

	@Override
	public void updateVisibleBarRendererAddingBetweenRenderers() {
		// For each layer, finds the first and last visible renderers and re-adds as child views
		// the invisible ones between them.
		for (int l = 0; l < MAX_LAYERS; l++) {
			if (graphicLayer[l].size() == 0) {
				continue;
			}

			boolean startFlag = false;
			int firstIndex = 0, lastindex = 0;
			for (int index = 0; index < barCount; index++) {
				final int visibility = graphicLayer[l].get(index).getVisibility();

				if (startFlag == false && visibility == View.VISIBLE) {
					startFlag = true;    // points to first visible bar
					firstIndex = index;
				}

				if (startFlag == true && visibility == View.VISIBLE) {
					lastindex = index;   // points to last visible bar
				}
			}

			for (int index = firstIndex; index < lastindex; index++) {
				BarRenderer barRenderer = graphicLayer[l].get(index);
				if (barRenderer.getVisibility() == View.INVISIBLE) {
					scoreView.addView(barRenderer);
				}
			}
		}
	}

	@Override
	public void updateVisibleBarRendererAllowingAddAndALlowingRemove(boolean allowAdd, boolean allowRemove) {
		// The visible rectangle is the proxy's viewport in content coordinates.
		RectF visibleRect = new RectF();
		visibleRect.set(proxy.getScrollX(), proxy.getScrollY(),
						proxy.getScrollX() + proxy.getWidth(), proxy.getScrollY() + proxy.getHeight());
		updateVisibleBarRendererAllowingAddAndAllowingRemove(allowAdd, allowRemove, visibleRect);
	}

	@Override
	public void updateVisibleBarRendererAllowingAddAndAllowingRemove(boolean allowAdd, boolean allowRemove, RectF visibleRect) {
	}

	@Override
	public void updateVisibleBarRendererForVisibleRect(RectF visibleRect) {
		updateVisibleBarRendererAllowingAddAndAllowingRemove(true, true, visibleRect);
	}

	/**
	 * Method to update visible bar renderer.
	 * */
	@Override
	public void updateVisibleBarRenderer() {
		updateVisibleBarRendererAllowingAddAndALlowingRemove(true, true);
	}

	@Override
	public PointF placeBarRenderersForOrientation(int orientation) {
		return isTablet() ? placeBarRendererForTabletForOrientation(orientation) :
			placeBarRendererForPhoneForOrientation(orientation);
	}

	/**
	 * Left edge of a bar on the main layer; 0 when the main layer is unset or the index is out of
	 * range.
	 */
	@Override
	public float absolutePositionOfBar(int index) {
		final int oLayer = mainLayerIndex;
		if (oLayer == -1) {
			return 0;
		}
		if (graphicLayer[oLayer].size() <= index) {
			return 0;
		}
		return graphicLayer[oLayer].get(index).getFrame().left;
	}

	/**
	 * x of a drawing tick: bar left plus the renderer's x for that tick in the first non-empty
	 * voice, voice 0 when all four are empty. While playing, the position interpolates toward the
	 * next bar only when that bar follows directly in the playlist and this bar is not the end of
	 * a custom loop.
	 */
	@Override
	public float absolutePositionOfBar(int barIndex, int position, boolean delayed) {
		final int oLayer = mainLayerIndex;
		if (oLayer == -1) {
			return 0;
		}

		if (graphicLayer[oLayer].size() <= barIndex) {
			return 0;
		}

		BarRenderer barRenderer = graphicLayer[oLayer].get(barIndex);

		int voiceIndex;
		for (voiceIndex = 0; voiceIndex < 4; voiceIndex++) {
			if (!barRenderer.getBar().isVoiceEmpty(voiceIndex)) break;
		}
		if (voiceIndex == 4) {
			voiceIndex = 0;
		}

		boolean interpolateToNextBar = false;
		if (conductor != null && conductor.isPlaying()) {
			int nextBarInPlaylist = delayed ? conductor.nextDelayedBarInPlaylist() : conductor.nextBarInPlaylist();
			// nextBarInPlaylist − 1 equals barIndex when playback moves straight on; a system's
			// last bar is excluded since its successor does not continue to its right.
			boolean nextBarFollows = !barRenderer.isLastBarOfSystem() && barIndex == nextBarInPlaylist - 1;
			// Do not interpolate past the end of a custom loop
			if (!conductor.hasCustomLoop() || barIndex != conductor.getLoopEnd()) {
				interpolateToNextBar = nextBarFollows;
			}
		}

		float val = barRenderer.getFrame().left + barRenderer.computeXCoordinateOfDrawingTickOfVoiceInterpolatingToNextBar(position, voiceIndex, interpolateToNextBar);
		return val;
	}

	/**
	 * Union of the bar's frames over every layer that reaches that index; null when no layer does.
	 */
	@Override
	public RectF absoluteRectOfBar(int abarIndex) {
		RectF rect = null;
		BarRenderer barRenderer;

		for (int l = 0; l < MAX_LAYERS; l++) {
			if ((graphicLayer[l] == null) || (graphicLayer[l].size() <= abarIndex)) {
				continue;
			}

			barRenderer = graphicLayer[l].get(abarIndex);
			if (barRenderer == null) {
				return null;
			}

			if (rect != null && !rect.isEmpty()) {
				rect.union(barRenderer.getFrame());
			} else {
				rect = barRenderer.getFrame();
			}
		}

		return rect;
	}

	/**
	 * Linear search over every renderer of every layer; the first frame containing the point gives
	 * its bar index, -1 if none. Left and top edges are inclusive, right and bottom exclusive.
	 */
	@Override
	public int barIndexOfPoint(PointF point) {
		for (int i = 0; i < MAX_LAYERS; i++) {
			for (BarRenderer barRenderer : graphicLayer[i]) {
	    		final RectF frame = barRenderer.getFrame();
	    		if (point.y >= frame.top && point.y < frame.top + frame.height() &&
	    				point.x >= frame.left && point.x <  frame.left + frame.width()) {
	    			return barRenderer.getBar().getIndex();
	    		}
	    	}
	    }
		return -1;
	}

	/*
	 * Index of the first bar whose horizontal span contains the given x coordinate, -1 if none.
	 */
	public int barIndexAtXCoordinate(float x_coord) {
		// Ignores y, so when rows overlap in x the lowest layer and lowest bar index that cover x
		// win.
		for (int i = 0; i < MAX_LAYERS; i++) {
			for (BarRenderer barRenderer : graphicLayer[i]) {
	    		final RectF frame = barRenderer.getFrame();
	    		if (x_coord >= frame.left && x_coord <  frame.left + frame.width()) {
	    			return barRenderer.getBar().getIndex();
	    		}
	    	}
	    }
		return -1;
	}

	/**
	 * Turns the point into an x inside the main-layer bar and scans all four voices for the beat
	 * drawn nearest to it; ties keep the first beat found. Returns that beat's sounding time, 0
	 * when the bar has no beats. E.g. beats at x 10, 40 and 70 with the point at 50 give distances
	 * 40, 10 and 20, so the beat at 40 wins.
	 */
	@Override
	public int nearestSoundingTickOfPointInBar(PointF pointInScore, int barIndex) {
		int minimumTick = 0;
		int distance = 0;
		final int oLayer = mainLayerIndex;

		if (oLayer == -1) {
			return 0;
		}

		BarRenderer barRenderer = graphicLayer[oLayer].get(barIndex);
		final Bar bar = barRenderer.getBar();
		int pointX = (int) (pointInScore.x - barRenderer.getFrame().left);

		Beat candidateBeat = null;
		for (int i = 0; i < 4; i++) {
			Voice v = bar.getVoiceAtIndex(i);
			if (v == null) continue;
			for (Beat beat : v.getBeats()) {
				int beatX = (int) barRenderer.computeXCoordinateOfDrawingTickOfVoice(beat.getDrawingTime(), i);
				int distanceMin = beatX > pointX ? beatX - pointX : pointX - beatX;
				if (null != candidateBeat && distanceMin >= distance) continue;
				candidateBeat = beat;
				distance = distanceMin;
			}
		}

		if (candidateBeat != null) {
			minimumTick = candidateBeat.getSoundingTime();
		}
		return minimumTick;
	}

	/**
	 * A tablet tests the cursor view's horizontal centre at its top edge. A phone cursor is fixed
	 * on screen, so its score x is scroll plus cursor offset minus the negative fake offset:
	 * scrollX 500, offset 200 px and fake offset −10 px give x 710.
	 */
	@Override
	public int barIndexOfCursorPosition() {
		if (cursor == null) {
			return 0;
		}

		if (isTablet) {
			return barIndexOfPoint(new PointF(cursor.getLeft() + mCursorWidth / 2, cursor.getTop()));
		}

		return barIndexOfPoint(new PointF((proxy.getScrollX() + mCursorOffset) - mCursorFakeOffset, cursor.getHeight() / 2));
	}

	/**
	 * Uses the same cursor x as barIndexOfCursorPosition, so bar and tick agree.
	 */
	@Override
	public int nearestSoundingTickOfCursorInBar(int barIndex) {
		if (cursor == null) {
			return 0;
		}

		if (isTablet) {
			float x = cursor.getLeft() + mCursorWidth / 2;
			return nearestSoundingTickOfPointInBar(new PointF(x, cursor.getTop()), barIndex);
		}

		float x = (proxy.getScrollX() + mCursorOffset) - mCursorFakeOffset;
		return nearestSoundingTickOfPointInBar(new PointF(x, cursor.getTop()), barIndex);
	}

	/**
	 * Seeks the conductor to the beat nearest the point, then animates the cursor there; points
	 * outside every bar are ignored.
	 */
	@Override
	public void putCursorAtPoint(PointF point) {
		if (conductor == null) {
			return;
		}

		int barIndex = barIndexOfPoint(point);
		if (barIndex < 0) {
			return;
		}

		int nearestSoundingTick = nearestSoundingTickOfPointInBar(point, barIndex);
		conductor.seekToBarTick(barIndex, nearestSoundingTick);

		refreshCursorAnimated(true, false);
	}

	/**
	 * @return true if CapoView can be shown, false in other case.
	 * */
	public boolean canShowCapoView() {
		if (score == null || tuning == null) {
			return false;
		}
		Track track = score.getTrackByIndex(trackIndex);
		if (!track.isStringed()) {
			return false;
		}
		// A partial capo alone is enough to show the view.
		if (track.getCapo() == 0 && track.getPartialCapoMask() == 0) {
			return false;
		}
		return true;
	}

	/**
	 * Creates the capo view on a tablet or looks it up in the activity on a phone, hides it when
	 * no capo applies, and otherwise places a 400 px wide strip: on a tablet under header and
	 * chord list, shifted right of the tuning view when no tablature exists; on a phone beside the
	 * tuning row. It reads the tuning frame, so the tuning view is built first.
	 */
	public void buildCapoView() {
        if (this.isTablet) {
            if (this.capo == null) {
                this.capo = new CapoView(context);
            }
        } else {
        	PlayerActivity playerAct = PlayerActivity.getInstance();
        	if (playerAct != null) {
        		this.capo = (CapoView) playerAct.findViewById(R.id.capoView);
        	}

        	if (capo == null) {
        		return;
        	}
        }

		if (!canShowCapoView()) {
			capo.setVisibility(View.GONE);
			return;
		}

        TabBar tabBar = null;
        for (int l = 0; l < MAX_LAYERS; l++) {
			if (graphicLayer[l].size() == 0) {
				continue;
			}

			BarRenderer barRenderer = graphicLayer[l].get(0);
			if (!(barRenderer instanceof TabBar)) {
				continue;
			}

			tabBar = (TabBar) barRenderer;
			break;
		}

        float interSpace = tuningInterSpace;
        // Strip height is 1.1 line spacings.
        float size = interSpace * 1.1f;
        float left = 0;
        float top = 0;
        if (this.isTablet && tabBar != null) {
        	left = 24.0f;
        	top = header.getFrame().height() + chordDiagramsLayout.getFrame().height() - interSpace;
        } else if (this.isTablet) {
        	left = tuning.getFrame().left + tuning.getFrame().width() + 6;
        	top = header.getFrame().height() + chordDiagramsLayout.getFrame().height() - interSpace;
        }  else {
        	left = tuning.getFrame().left + tuning.getFrame().width() + 6;
        	top = tuning.getFrame().top;
        	// The phone strip uses a line spacing 3 px tighter.
        	interSpace -= 3;
        }

        RectF frame = new RectF(left, top, left + 400, top + size);
        capo.setFrame(frame);
        capo.setInterSpace(interSpace);
        capo.setVisibility(View.VISIBLE);
        Track track = score.getTrackByIndex(trackIndex);
        capo.setStringCount(track.stringCount());
        capo.setCapoFret(track.getCapo());
        capo.setPartialCapoMask(track.getPartialCapoMask());
        capo.setPartialCapoFret(track.getPartialCapo());

        // Added once; later calls only re-layout the existing child.
        if (capo.getParent() == null && scoreView != null) {
        	scoreView.addView(capo);
        } else {
        	capo.requestLayout();
        }
	}

	/**
	 * Same search buildCapoView does inline: the first layer whose bar 0 is a tab bar.
	 */
	private TabBar findFirstTabBar() {
        for (int l = 0; l < MAX_LAYERS; l++) {
			if (graphicLayer[l].size() == 0) {
				continue;
			}

			BarRenderer barRenderer = graphicLayer[l].get(0);
			if (!(barRenderer instanceof TabBar)) {
				continue;
			}

			return (TabBar) barRenderer;
		}

        return null;
	}

	/**
	 * Places tuning labels vertically left of the first tab bar, one per string line. A frame as
	 * tall as the strings is set first so idealBound can measure the text, then the frame is moved
	 * so its right edge sits half the 2-dot size left of the bar. Without a tab bar the view keeps
	 * an empty frame and is not added.
	 */
	@Override
	public void buildVerticalTuningView() {
		if (tuning == null) {
			tuning = new TuningView(context);
		}

		tuning.setFrame(new RectF(0, 0, 0, 0));
		tuning.setHorizontal(false);

		if (score != null) {
			Track track = score.getTrackByIndex(this.trackIndex);
			if (track != null) {
				if (track.isStringed()) {
					TabBar tabBar = findFirstTabBar();
					if (tabBar == null) {
						return;
					}

					float size = DisplayMetricsHelper.dotToPixel(2.0f);
					float interSpace = tabBar.getInterSpace();
					float left = (float) Math.floor(tabBar.getFrame().left - size);
					float top = (float) Math.floor(tabBar.getFrame().top + tabBar.getFirstLineOffset());
					// The span is string count plus one spacings: 6 strings at 12 px put the
					// bottom 84 px below the first line, and the frame starts 6 px above it.
					float bottom = top + (track.stringCount() + 1) * interSpace;

					RectF frame = new RectF(left, top - (interSpace / 2.0f), left + size, bottom);
					tuning.setFrame(frame);
					tuning.setTuning(track.getTuning());
					tuning.setInterSpace(interSpace);

					frame = tuning.getFrame();
					float width = tuning.idealBound().width();
					left = tabBar.getFrame().left - width - (size / 2.0f);
					top = frame.top;
					bottom = frame.bottom;
					frame = new RectF(left, top, left + width, bottom);
					tuning.setFrame(frame);
				}
			}
		}

        if (tuning.getParent() == null && scoreView != null) {
        	scoreView.addView(tuning);
        }
	}

	/**
	 * Lays the tuning out as a row: on a tablet under header and chord list, on a phone just above
	 * the proxy's bottom. The frame size comes from idealBound after tuning and spacing are set;
	 * non-stringed tracks leave the view invisible.
	 */
	@Override
	public void buildHorizontalTuningView() {
		if (isTablet) {
			if (tuning == null) {
				tuning = new TuningView(context);
			}
		} else {
			PlayerActivity act = PlayerActivity.getInstance();
			if (act != null) {
				tuning = (TuningView) act.findViewById(R.id.tuningView);
			}
		}

		if (tuning == null) {
			return;
		}
		tuning.setFrame(new RectF(0, 0, 0, 0));
		tuning.setHorizontal(true);
		tuning.setVisibility(View.VISIBLE);

		if (score != null) {
			Track track = score.getTrackByIndex(this.trackIndex);
			if (track != null && track.isStringed()) {
				float left;
				float top;
				if (isTablet) {
					left = 24.0f;
					top = header.getFrame().bottom + chordDiagramsLayout.getFrame().height() - tuningInterSpace;
				} else {
					left = 5;
					// E.g. proxy top 0 and height 600 with spacing 13 px put the row at 600 − 16.9
					// = 583.1.
					top = proxy.getMeasuredHeight() + proxy.getTop() - tuningInterSpace * 1.3f;
				}

				tuning.setInterSpace(tuningInterSpace);
				tuning.setTuning(track.getTuning());

				Rect rect = tuning.idealBound();
				tuning.setFrame(new RectF(left, top, left + tuning.idealBound().right, top + rect.bottom));
			} else {
				tuning.setVisibility(View.INVISIBLE);
			}
		}

		if (tuning.getParent() == null && scoreView != null){
			scoreView.addView(tuning);
		}
		tuning.requestLayout();
	}

	@Override
	public void buildTuningView() {
		if (this.isTablet) {
			buildTuningViewForTablet();
		} else {
			buildTuningViewForPhone();
		}
	}

	private void buildTuningViewForTablet() {
		if (score == null) {
			return;
		}
		// Tablets use the vertical tuning whenever the representation includes tablature,
		// otherwise the horizontal row.
		Score.TrackRepresentation representation = score.getGlobalRepresentation();
		if (representation == Score.TrackRepresentation.TABLATURE ||
			representation == Score.TrackRepresentation.TABLATURE_AND_SLASH ||
			representation == Score.TrackRepresentation.TABLATURE_AND_STANDARD) {
			buildVerticalTuningView();
		} else {
			buildHorizontalTuningView();
		}
	}

	private void buildTuningViewForPhone() {
		buildHorizontalTuningView();
	}

	/**
	 * Shows the chord list under the header when the top-of-score setting is on and the track has
	 * at least one chord, and returns its height; hidden lists get an empty frame and 0. The frame
	 * set here is what the tablet layout reads to push the first system down.
	 */
	public float updateForDiagramListAtBeginning() {
		float diagramListHeight = 0.0f;
		float result = mHeaderHeight;

		if (chordDiagramsLayout != null) {
			PlayerActivity act = PlayerActivity.getInstance();
			if (act == null) {
				return 0;
			}
			boolean diagramList = GlobalSettings.getInstance(act).readBool(GlobalSettings.PLAYER_SHOW_CHORDDIAGRAMS_ON_TOP_OF_SCORE, false);
			chordDiagramsLayout.setVisibility(View.VISIBLE);
			if (chordDiagramsLayout.isOneChordAtLeast() && diagramList) {
				diagramListHeight = chordDiagramsLayout.buildChordsList(scoreView.getMeasuredWidth());
				chordDiagramsLayout.setFrame(new RectF(0, result, scoreView.getMeasuredWidth(), result + diagramListHeight));
			} else {
				chordDiagramsLayout.getFrame().setEmpty();
			}
		}

		return diagramListHeight;
	}

	/**
	 * Re-reads the diagram setting and recomputes whether diagrams are drawn with the same rule as
	 * the build, then reassigns each upper band its own bar inside the prepare/finish bracket,
	 * declaring each band first.
	 */
	public void updateForDiagramInScoreWithOrientation(int orientation) {
		PlayerActivity act = PlayerActivity.getInstance();
		if (act == null) {
			return;
		}
		GlobalSettings settings = GlobalSettings.getInstance(act);

		diagramsInScore = settings.readBool(GlobalSettings.PLAYER_SHOW_CHORDDIAGRAMS_IN_SCORE, false);
		if (diagramsInScore) {
			drawDiagramsInScore = orientation == Configuration.ORIENTATION_PORTRAIT ||
					!hasTablature || !hasStdNotation || DisplayMetricsHelper.isLargeScreen(act) || isTablet;
		} else {
			drawDiagramsInScore = false;
		}

		UpperBand.prepare();
		for (int l = 0; l < MAX_LAYERS; l++) {
			for (BarRenderer barRenderer : graphicLayer[l]) {
				if (!(barRenderer instanceof UpperBand)) {
					continue;
				}

				UpperBand upperBand = (UpperBand) barRenderer;
				UpperBand.declareHandledUpperBand(upperBand);
				upperBand.setBar(upperBand.getBar());
			}
		}
		UpperBand.finish();
	}

	/**
	 * Phone: scrolls when the beat's x, or the bar's left when beat is null, lies within 20 px of
	 * the left edge or 100 px of the right edge, leaving it 20 px from the left. Tablet: sums the
	 * bar's height over the layers and smooth-scrolls vertically when the system is not fully in
	 * view.
	 */
	public void ensureBeatIsVisible(Beat beat, int barIndex) {
		if (!isTablet) {
			int x = 0;

			if (beat == null) {
				if (mainLayerIndex < 0) {
					x = 0;
				} else {
					x = (int) graphicLayer[mainLayerIndex].get(barIndex).getFrame().left;
				}
			} else {
				x = (int) computeAbsoluteBeatX(beat);
			}

			final int scrollX = proxy.getScrollX();
			final int scrollWidth = proxy.getWidth();

			// E.g. scrollX 0 and width 800: x 750 is past 700, so the view scrolls to 730.
			if (x < (scrollX + 20) || x >= (scrollX + scrollWidth - 100)) {
				x -= 20;
				proxy.scrollTo(x, 0);
			}
		} else {
	  		// Get rect
			BarRenderer barRenderer = null;
			int y = 0;
			int height = 0;

			for (int l = 0; l < MAX_LAYERS; l++) {
				if (graphicLayer[l] != null && graphicLayer[l].size() > 0) {
					barRenderer = graphicLayer[l].get(barIndex);
					height += barRenderer.getHeight();

					if (l == 0) {
						y = barRenderer.getTop();
						height += barRenderer.getFirstLineOffset();
					}
				}
			}

			// Display is not loaded yet
			if (barRenderer == null) {
				return;
			}

			height += barRenderer.getLastLineOffset();

			// Verify if rect is inside rect
			RectF rect = new RectF(proxy.getScrollX(), proxy.getScrollY(), proxy.getScrollX() + proxy.getWidth(), proxy.getScrollY() + proxy.getHeight());
			RectF rect2 = new RectF(0, barRenderer.getFrame().top, 2, barRenderer.getFrame().top + height * 2);

			if (!rect.contains(rect2)) {
				int offset;
				// E.g. y 1000, height 300, content height 500 and proxy height 600: 600 exceeds
				// 500 and 300 does not, so offset is 1000 − 100 = 900, putting the bar 100 px
				// below the viewport top, the height computeScoreViewScrollHeight took off for the
				// controls.
				if (height * 2 > contentViewHeight) {
					// In that case, display bar renderer at the end
					if (height <= contentViewHeight) {
						offset = y - (proxy.getHeight() - contentViewHeight);
					} else {
						offset = (int) (barRenderer.getFrame().bottom - rect.height());
					}
				} else {
					// Else, display bar renderer at begin
					offset = (int) (y + (height * 2 - rect.height()));
				}

				((ScoreScrollViewTablet) proxy).smoothScrollTo(0, offset);
			}
		}
	}

	/**
	 * Compute the absolute x coordinate of a beat.
	 * @param beat a beat.
	 * @return the x coordinate.
	 */
	public float computeAbsoluteBeatX(Beat beat) {
		// The bar comes from the beat's parent voice, so the beat must belong to a bar inside the
		// main layer's range.
		if (beat == null || mainLayerIndex == -1) {
			return 0;
		}

		int barIndex = beat.getParentVoice().getParentBar().getIndex();
		BarRenderer barRenderer = graphicLayer[mainLayerIndex].get(barIndex);
		float relativePos = barRenderer.computeXCoordinateOfBeat(beat);
		return barRenderer.getFrame().left + relativePos;
	}

	/**
	 * Compute the scroll X coordinate according to the current play position.
	 */
	public int computeScrollXAccordingToPlayPosition(boolean delayed) {
		// Scroll x that puts the current or delayed play position under the fixed phone cursor:
		// tick x minus cursor offset plus the negative fake offset, with the tick raised to at
		// least the bar's first sounding beat. E.g. tick x 900, offset 200 and fake offset −10
		// give scroll 690.
		if (conductor == null || mainLayerIndex == -1) {
			return 0;
		}

		int barIndex;
		int soundingTick;

		if(delayed) {
			barIndex = conductor.getDelayedBarIndex();
			soundingTick = conductor.getDelayedInBarPositionSoundingTick();
		} else {
			barIndex = conductor.getCurrentBarIndex();
			soundingTick = conductor.getCurrentInBarPositionSoundingTick();
		}

		final Bar bar = graphicLayer[mainLayerIndex].get(barIndex).getBar();
		final int firstTick = getFirstTickOfBar(bar);
		int position = (int) (absolutePositionOfBar(barIndex,
				bar.soundingTickToDrawingTick(Math.max(firstTick, soundingTick)), delayed) - mCursorOffset + mCursorFakeOffset);

		return position;
	}

	/**
	 * Earliest first-beat sounding time over the non-empty voices, 0 when all four are empty;
	 * voices starting at 480 and 960 give 480.
	 */
	private int getFirstTickOfBar(Bar bar) {
		int firstTick = Integer.MAX_VALUE;
		for (int i = 0; i < 4; i++) {
			if (!bar.isVoiceEmpty(i)) {
				Voice voice = bar.getVoiceAtIndex(i);
				if (voice != null){
					firstTick = Math.min(firstTick, voice.getBeats().get(0).getSoundingTime());
				}
			}
		}
		return firstTick == Integer.MAX_VALUE ? 0 : firstTick;
	}

	/**
	 * Update the drawing cursor only on tablet.
	 */
	public void updateCursorPostionOnTablet(Bar bar, int soundingTick) {
		if (!isTablet || cursor == null) {
			return;
		}

		RectF frame = cursor.getFrame();
		int drawingTick = bar.soundingTickToDrawingTick(soundingTick);
		BarRenderer barRenderer = graphicLayer[0].get(bar.getIndex());
		RectF barFrame = barRenderer.getFrame();
		float position = absolutePositionOfBar(bar.getIndex(), drawingTick, false);
		// The two bar-left terms cancel, leaving the tick's absolute x minus half the cursor
		// width, e.g. 640 − 15 = 625 for a 30 px cursor; the frame's top follows the layer-0 bar
		// and its size is kept.
		position = barFrame.left - (mCursorWidth / 2f) + position - barRenderer.getFrame().left;
		frame = new RectF(position, barFrame.top, position + frame.width(),
				barFrame.top + frame.height());

		cursor.setFrame(frame);
		cursor.requestLayout();
	}

	/**
	 * Refresh the cursor according to the position of the playing beat in the
	 * conductor (i.e. time).
	 * */
	public void refreshCursorAnimated(boolean animated, boolean delayed) {
		// Moves the display to the conductor's position: skipped during a count-down unless a loop
		// forced it, refreshes the fretboard once loaded, scrolls a phone so the tick sits under
		// the fixed cursor, and on a tablet moves the cursor, highlights the beat while playing
		// and scrolls vertically when the bar leaves the view.
		if (score == null || conductor == null || mainLayerIndex == -1) {
			return;
		}

		// forceCursorRefresh lets one refresh through a count-down; loopOccuredConductor sets it
		// and it is cleared right after.
		if (!forceCursorRefresh && conductor.isCountingDown()) {
			return;
		}

		forceCursorRefresh = false;
		if (mainLayerIndex < 0 || mainLayerIndex >= graphicLayer.length) {
			return;
		}

		int x = isTablet() ? 0 : computeScrollXAccordingToPlayPosition(delayed);
		int delta = proxy.getScrollX();

		int barIndex;
		int soundingTick;
		if(delayed) {
			barIndex = conductor.getDelayedBarIndex();
			soundingTick = conductor.getDelayedInBarPositionSoundingTick();
		} else {
			barIndex = conductor.getCurrentBarIndex();
			soundingTick = conductor.getCurrentInBarPositionSoundingTick();
		}
		final Bar bar = graphicLayer[mainLayerIndex].get(barIndex).getBar();
		final int firstTick = getFirstTickOfBar(bar);

		soundingTick = Math.max(firstTick, soundingTick);

		PlayerActivity act = PlayerActivity.getInstance();
		if (act == null) {
			return;
		}

		if (loaded) {
			act.refreshFretBoardWithBeatInBarIndexAndTick(barIndex, soundingTick);
		}

		if (!isTablet) {
			if (delta == x) {
				return;
			}

			// Smooth scrolling on the phone proxy is switched to match animated before either
			// scroll call.
			act.getPhoneProxy().setSmoothScrollingEnabled(animated);
			if (animated) {
				act.getPhoneProxy().smoothScrollTo(x, 0);
			} else {
				proxy.scrollTo(x, 0);
			}
		} else {
			updateCursorPostionOnTablet(bar, soundingTick);

			Beat beat = null;
			// No beat is highlighted while a selection is shown.
			if (!act.isSelectionDisplayed()) {
				beat = getNearestBeat(barIndex, soundingTick);
			}
			if (act.isPlaying()) {
				BarRenderer.setHighlightedBeat(beat, barIndex);
			}
			act.getScoreNavigationBar().invalidate();

			int y = 0;
			int height = 0;
			BarRenderer barRenderer = null;

			// Get rect
			for (int l = 0; l < MAX_LAYERS; l++) {
				if (graphicLayer[l] != null && graphicLayer[l].size() > 0) {
					barRenderer = graphicLayer[l].get(barIndex);
					height += barRenderer.getIdealHeight();

					if(l == 0) {
						y = barRenderer.getTop();
						height += barRenderer.getFirstLineOffset();
					}
				}
			}

			// Do nothing. Display is not loaded yet
			if (barRenderer == null) {
				return;
			}

			height += barRenderer.getLastLineOffset();

			// Verify if rect is inside rect
			RectF rect = new RectF(proxy.getScrollX(), proxy.getScrollY(), proxy.getScrollX() + proxy.getWidth(), proxy.getScrollY() + proxy.getHeight());
			if (!rect.contains(0, barRenderer.getFrame().top, 2, barRenderer.getFrame().bottom)) {
				int offset;
				// E.g. viewport height 600, system height 200 and content height 500: 400 does not
				// exceed 500, so offset is y + 400 − 600, leaving the bar's top 200 px below the
				// viewport top.
				if (height * 2 > contentViewHeight) {
					// In that case, display bar renderer at the end
					if (height <= contentViewHeight) {
						offset = y - (proxy.getHeight() - contentViewHeight);
					} else {
						offset = (int) (barRenderer.getFrame().bottom - rect.height());
					}
				} else {
					// Else, display bar renderer at begin
					offset = (int) (y + (height * 2 - rect.height()));
				}

				if (animated) {
					act.getTabletProxy().smoothScrollTo(0, offset);
				} else {
					proxy.scrollTo(0, offset);
				}
			}
		}
	}

	///////////////////////////////////////////////////////////////////////////

	/** CURSOR */

	protected void buildCursorView() {
		// A phone uses the cursor view from the activity layout; a tablet creates one and adds it
		// to scoreView, and a newly obtained cursor starts hidden. Only the tablet cursor gets a
		// frame here, centred on the cursor offset and as tall as one system's stacked layers.
		PlayerActivity app = PlayerActivity.getInstance();
		if (app == null || scoreView == null) {
			return;
		}

		if (cursor == null) {
			if (!isTablet) {
				cursor = (CursorView) app.findViewById(R.id.cursorView);
				if (cursor == null) {
					return;
				}
				cursor.setShowCursorAnchor(true);
			} else {
				cursor = new CursorView(app.getApplicationContext());
				cursor.setShowCursorAnchor(true);
				scoreView.addView(cursor);
			}

			hideCursor();
		}

		// E.g. offset 66 px and width 60 px give x 36.
		int x = (int) (mCursorOffset - (mCursorWidth / 2.0f));
		if (isTablet) {
			int y = 0;
			float st = 0;
			BarRenderer barRenderer;

			for (int l = 0; l < MAX_LAYERS; l++) {
				if (graphicLayer[l] == null || graphicLayer[l].size() == 0) {
					continue;
				}

				barRenderer = graphicLayer[l].get(0);
				st += barRenderer.getIdealHeight();
			}
			RectF barRendererFrame = new RectF((float)x, y, (float)x + mCursorWidth, st);
			cursor.setFrame(barRendererFrame);
		}
	}

	public void showCursor() {
		if (cursor != null) {
			cursor.setVisibility(View.VISIBLE);
		}
	}

	public void hideCursor() {
		if (cursor != null) {
			cursor.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * @param barIndex
	 * @param soundingTick
	 * @return The nearest preceding beat of a specific spot on the player.
	 */
	public Beat getNearestBeat(final int barIndex, final int soundingTick) {
		// Across all staves and voices of the bar, keeps the beat with the latest sounding time
		// not after soundingTick; each voice's scan stops at its first later beat, and ties keep
		// the first found. Returns null when every beat starts later. E.g. beats at 0, 480 and 960
		// with tick 700 give the beat at 480.
		Track track = score.getTrackByIndex(this.getTrackIndex());

		// Latest beat at or before the tick, over all staves and voices
		Beat bestBeat = null;
		int minimumTick = 0;
		for (int i = 0; i < track.getStaffCount(); i++) {
			Bar bar = track.getBarAtIndexAndStaffIndex(barIndex, i);
			if(bar == null) {
				continue;
			}

			for (int v = 0; v < 4; v++) {
				Voice voice = bar.getVoiceAtIndex(v);
				if (voice == null) {
					continue;
				}

				for (Beat b : voice.getBeats()) {
					int beatTime = b.getSoundingTime();

					if (beatTime > soundingTick) {
						break;
					}

					if (null == bestBeat || beatTime > minimumTick) {
						minimumTick = beatTime;
						bestBeat = b;
					}
				}
			}
		}

		return bestBeat;
	}

	/**
	 * After loading, reports the start of a drag once, then finds the bar and tick under the
	 * cursor, highlights the nearest beat while playing and passes bar and tick to the listener.
	 * The listener has to be the player activity, since it is cast to that type.
	 */
	public void onScrollChanged() {
		if (!loaded) {
			return;
		}

		// Scroll view did begin scrolling
		if (isFirstMovedEvent) {
			scrollViewDidBeginDragging();
			isFirstMovedEvent = false;
		}

		int barIndex = barIndexOfCursorPosition();
		if (barIndex < 0) {
			// Cursor may be in blank space in front of first measure at start of score
			barIndex = 0;
		}
		int soundingTick = nearestSoundingTickOfCursorInBar(barIndex);

		PlayerActivity playerAct = (PlayerActivity)scoreViewTapListener;
		Beat beat = null;
		if (!playerAct.isSelectionDisplayed()) {
			beat = getNearestBeat(barIndex, soundingTick);
		}
		if (playerAct.isPlaying()) {
			BarRenderer.setHighlightedBeat(beat, barIndex);
		}

		scoreViewTapListener.onScrollHasChanged(barIndex, soundingTick);
	}

	//////////////////////////////////////////////////////////////////////////////////

	public void restartScrollHandler() {
		// Debounces end-of-drag: each call cancels the pending runnable and posts it again, so
		// scrollViewDidEndDragging runs 200 ms after the last call.
		this.stopScrollHandler();
		this.scrollHandler.postDelayed(this.scrollRunnable, ENDSCROLL_DELAY);
	}

	public void stopScrollHandler() {
		if (this.scrollHandler != null) this.scrollHandler.removeCallbacks(this.scrollRunnable);
	}

	private static final long ENDSCROLL_DELAY = 200;
	/**
	 * Handler created with no looper argument, so it posts to the thread that constructed this
	 * renderer.
	 */
	private final Handler scrollHandler = new Handler();

	private final Runnable scrollRunnable = new Runnable() {
		@Override
		public void run() {
			ScoreRenderer.this.scrollViewDidEndDragging();
		}
	};

	//////////////////////////////////////////////////////////////////////////////////

	public void scrollViewDidBeginDragging() {
		scoreViewTapListener.onScrollViewDidBeginDragging();
	}

	public void scrollViewDidEndDragging() {
		if (scoreViewTapListener != null)
			scoreViewTapListener.onScrollViewDidEndDragging();
	}

	public void scoreNavigationBarDidEndDragging() {
		if (scoreViewTapListener != null)
			scoreViewTapListener.onScoreNavigationBarDidEndDragging();
	}

	public void refresh() {
		this.refreshCursorAnimated(true, false);
	}

	public void loopOccuredConductor(Conductor conductor) {
		// Lets one refresh through even during a count-down, so the cursor follows the jump.
		forceCursorRefresh = true;
		refreshCursorAnimated(true, false);
	}

	/////////////////////////////////////////////////////////////////////////

	private boolean tapedNearBounds = false;

	/**
	 * Seeks to the start of the bar under x, or with toPrevious the one before, stepping back over
	 * bars not in the playlist; nothing is sought when no such bar remains. It sets
	 * tapedNearBounds, which suppresses the long-press and double-tap handlers for this tap.
	 */
	private void seekToBeginOfBarOrToPreviousFromPoint(PointF point, boolean toPrevious) {
		// Negative x: use the bar under the cursor; bar_index is -1 when no bar contains x
		final int bar_index;
		if (point.x < 0) {
			bar_index = barIndexOfCursorPosition();
		} else {
			bar_index = barIndexAtXCoordinate(point.x);
		}

		int newIndex = toPrevious ? bar_index - 1 : bar_index;
		while (newIndex >= 0 && !conductor.barIsInPlaylist(newIndex))
			--newIndex;
		if (newIndex >= 0) {
			conductor.seekToBar(newIndex);
			this.refreshCursorAnimated(false, false);
		}
		tapedNearBounds = true;
	}

	/**
	 * Starts after the bar under the cursor and steps forward to the first bar in the playlist;
	 * nothing is sought past the last bar.
	 */
	private void seekToNextBar() {
		int newIndex = barIndexOfCursorPosition() + 1;
		while (newIndex < score.barCount() && !conductor.barIsInPlaylist(newIndex))
			++newIndex;
		if (newIndex < score.barCount()) {
			conductor.seekToBar(newIndex);
			this.refreshCursorAnimated(false, false);
		}
		tapedNearBounds = true;
	}

	/**
	 * Tablet: seeks to the tapped bar's nearest tick, kept inside the selection loop while a
	 * selection plays and ignored when a selection is shown but not playing. Phone, when neither
	 * playing nor showing a selection: taps within NAVIGATION_TAP_WIDTH of the left edge seek to
	 * the tapped bar's start, near the right edge to the next bar; other taps toggle the controls.
	 */
	protected void handleTapAtPoint(final PointF tapPoint) {
		tapedNearBounds = false;
	    PlayerActivity act = PlayerActivity.getInstance();
	    if (act == null) return;
	    if (conductor == null) return;

		if (isTablet) {
			// Find index of bar clicked
			int index = barIndexOfPoint(tapPoint);
			if (index < 0) {
				return;
			}

			// Find nearest position of clicked bar
		    int soundingTick = nearestSoundingTickOfPointInBar(tapPoint, index);
		    if (act.isSelectionDisplayed()) {
		    	if (!conductor.isPlaying()) {
		    		return;
		    	}

		    	// Check if is correctly in selection loop
		    	PlayerSelectionManagement selector = act.getSelector();
		    	Beat beatBegin = selector.loopBeatBeginOnMainVoice();
		    	Beat beatEnd = selector.loopBeatEndOnMainVoice();
		    	if (beatBegin != null && beatEnd != null) {
		    		int soundingTickBegin = beatBegin.getSoundingTime();
		    		int soundingTickEnd = beatEnd.getSoundingTime();

		    		// Outside the selected bars the seek goes to the selection start; inside, the
		    		// tick is clamped to the first beat in the first bar and to the last beat in
		    		// the last bar.
		    		if (index < selector.getBarIndexAtBegin() || index > selector.getBarIndexAtEnding()) {
		    			index = selector.getBarIndexAtBegin();
		    			soundingTick = soundingTickBegin;
		    		} else {
		    			if (index == selector.getBarIndexAtBegin() && soundingTickBegin > soundingTick) {
		    				soundingTick = soundingTickBegin;
		    			}
		    			if (index == selector.getBarIndexAtEnding() && soundingTickEnd < soundingTick) {
		    				soundingTick = soundingTickEnd;
		    			}
		    		}
		    	}
		    }

		    // Go to that position
		    conductor.seekToBarTick(index, soundingTick);
		    this.refreshCursorAnimated(true, false);
		} else {
			// PhoneView
			boolean tapNearBounds = false;
			if (!act.isPlaying() && !act.isSelectionDisplayed()) {
				// 60 dp after computeMetricsVars; subtracting the scroll makes the tap x
				// screen-relative.
				if (tapPoint.x - proxy.getScrollX() < NAVIGATION_TAP_WIDTH) {
					seekToBeginOfBarOrToPreviousFromPoint(tapPoint, false);
					tapNearBounds = true;
				}

				if (!tapNearBounds) {
					float limit = proxy.getWidth() - NAVIGATION_TAP_WIDTH;
					if (tapPoint.x - proxy.getScrollX() >= limit) {
						seekToNextBar();
						tapNearBounds = true;
					}
				}
			}

			if (!tapedNearBounds) {
				act.toggleControls();
			}
		}
	}

	/**
	 * Long presses following an edge-navigation tap are ignored; otherwise the screen point is
	 * shifted by the scroll into score coordinates before the bar lookup.
	 */
	protected void handleLongTapAtPoint(PointF tapPoint) {
		if (tapedNearBounds) {
			return;
		}

		// Shift tapPoint
		tapPoint = new PointF(tapPoint.x + proxy.getScrollX(), tapPoint.y + proxy.getScrollY());
		int barIndex = barIndexOfPoint(tapPoint);
		scoreViewTapListener.onHandleLongTapTouchAtPoint(tapPoint, barIndex);
	}

	/**
	 * Handle a simple touch on this scoreView.
	 *
	 * @param e
	 *            The touch event.
	 * */
	protected void handleTapTouch(MotionEvent e) {
		// The listener is notified with no coordinates, then the tap is handled in score
		// coordinates.
		scoreViewTapListener.onHandleTapTouchAtPoint();
		handleTapAtPoint(new PointF(proxy.getScrollX() + e.getX(), proxy.getScrollY() + e.getY()));
	}

	/**
	 * Handle long touch on this scoreView.
	 *
	 * @param e
	 *            The LongPress event.
	 * */
	private void handleLongTapTouch(MotionEvent e) {
		handleLongTapAtPoint(new PointF(e.getX(), e.getY()));
	}


	/**
	 * Requests a redraw of every renderer on every layer; all slots must hold lists.
	 */
	public void invalidateBarRenderers() {
		for (int i = 0; i < MAX_LAYERS; i++) {
			for (BarRenderer barRenderer : graphicLayer[i]) {
				barRenderer.invalidate();
			}
		}
	}

/////////////////
	// GETTERS AND SETTERS

	public boolean isLoaded() {
		return loaded;
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	public boolean isLoading() {
		return loading;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	//////////////

	public Score getScore() {
		return score;
	}

	private int contentViewHeight;
	/**
	 * Tablet only: the visible content height is the proxy height minus how much the top controls
	 * exceed the navigation bar, counted only while the controls are visible. E.g. proxy 1200,
	 * controls 250 and navigation bar 50 give 1000.
	 */
	protected void computeScoreViewScrollHeight() {
		if (!this.isTablet) {
			return;
		}
		RelativeLayout controlsTop = getProxy().getRootView().findViewById(R.id.controlsTop_layout);
		ScoreNavigationBar navigationBar = getProxy().getRootView().findViewById(R.id.scoreNavigationBar);
		int height = 0;
		if (controlsTop != null && navigationBar != null && controlsTop.getVisibility() == View.VISIBLE) {
			int controlsHeight = controlsTop.getMeasuredHeight();
			int navigationBarHeight = navigationBar.getMeasuredHeight();
			height += controlsHeight - navigationBarHeight;
		}
		this.contentViewHeight = this.proxy.getMeasuredHeight() - height;
	}

	/**
	 * Tablet only: when the main-layer bar is not fully inside the viewport, scrolls to the bar's
	 * top-left corner plus 12 px on each axis.
	 */
	public void scrollRectToVisible(final boolean animated, final int barIndex) {
		if (this.proxy == null || !this.isTablet) {
			return;
		}
		BarRenderer bar = this.getBarRenderer(barIndex, mainLayerIndex);
		if (bar == null) {
			return;
		}

		RectF box = bar.getFrame();
		RectF rect = new RectF(this.proxy.getScrollX(), this.proxy.getScrollY(),
				this.proxy.getScrollX() + this.proxy.getWidth(), this.proxy.getScrollY() + this.proxy.getHeight());
		if (rect.contains(box)) {
			return;
		}
		if (animated) {
			((ScoreScrollViewTablet)this.proxy).smoothScrollTo((int)box.left + 12, (int)box.top + 12);
		} else {
			this.proxy.scrollTo((int)box.left + 12, (int)box.top + 12);
		}
	}

	////////////////////////////////////////////////////////////////////

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		// Only records the double tap; the work happens when its up event reaches
		// onDoubleTapEvent.
		doubleTapOccured = true;
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		// Reports the double tap on the second finger-up in score coordinates, unless the first
		// tap hit an edge-navigation zone; returning true consumes every event of the double-tap
		// sequence.
		if (e.getAction() == MotionEvent.ACTION_UP) {
			if (tapedNearBounds) {
				return true;
			}

			PointF tapPoint = new PointF(e.getX() + proxy.getScrollX(), e.getY() + proxy.getScrollY());
			int barIndex = barIndexOfPoint(tapPoint);
			scoreViewTapListener.onHandleDoubleTapTouchAtPoint(tapPoint, barIndex);

			doubleTapOccured = false;
		}
		return true;
	}


	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		// Coordinates are passed as the detector reports them, without adding the scroll.
		if(scoreViewTapListener != null) {
			scoreViewTapListener.onHandleSingleTapTouchConfirmed(new PointF(e.getX(), e.getY()));
		}
    	return true;
	}

	///////////////////////////////////////////////////////////////////////////

	// Round the ratio down to a multiple of 1/16
	private float adjustRatio(float ratio) {
		final int factor = 16;
		// E.g. 1.23 × 16 = 19.68, truncated toward zero to 19, gives 1.1875.
		return (int) (ratio * factor) / (float) factor;
	}

}
