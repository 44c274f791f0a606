/*
 * Shows a track's diagram chords as a horizontal strip of small diagrams under a larger diagram of
 * the selected chord and a degrees panel, and plays a tapped chord through a private one-beat
 * score. onMeasure sizes the upper content area and the strip. When the size has changed and the
 * track has a diagram chord, onLayout rebuilds the strip, selects the diagram chord nearest the
 * main player's cursor, places the large diagram and the degrees panel, and lays every child out
 * from the frames computed earlier. Selection goes only through updateDiagramViewDisplayed, which
 * highlights a strip view, scrolls it into view and copies its chord into the large diagram and
 * the degrees panel. setTrack caches the diagram flag that layout checks and builds the playback
 * score that taps use.
 */
package com.prilevio.guitarpro.views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.exporters.GPXExporter;
import com.prilevio.guitarpro.player.PlayerActivity;
import com.prilevio.guitarpro.player.ScoreRenderer;
import com.prilevio.guitarpro.rendering.DisplayMetricsHelper;
import com.prilevio.guitarpro.rendering.FontManager;
import com.prilevio.guitarpro.rse.Conductor;
import com.prilevio.guitarpro.scorestructure.Bar;
import com.prilevio.guitarpro.scorestructure.Beat;
import com.prilevio.guitarpro.scorestructure.Chord;
import com.prilevio.guitarpro.scorestructure.MasterBar;
import com.prilevio.guitarpro.scorestructure.Note;
import com.prilevio.guitarpro.scorestructure.Score;
import com.prilevio.guitarpro.scorestructure.Track;
import com.prilevio.guitarpro.scorestructure.Voice;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Timer;

/**
 * Registers itself as listener on every diagram it creates, so taps on the strip and on the large
 * diagram both arrive in chordDiagramViewOnClick.
 */
public class ChordDiagramsFragmentView extends RelativeLayout implements ChordDiagramView.OnChordDiagramViewOnClickListener {

    private final Context context;
    private final PlayerActivity player;
    private IOSLinearLayout contentView;
    private ChordDiagramsScrollView scrollView;
    private IOSLinearLayout contentScrollView;
    private IOSLinearLayout separatorView;
    /**
     * The large diagram in the upper area; it mirrors the selected strip chord and is set up with
     * notes, animation and sound enabled.
     */
    private ChordDiagramView diagramViewDisplayed;
    private ChordDegreesView degreesView;
    /**
     * The strip view currently highlighted; null until the first selection.
     */
    private ChordDiagramView diagramViewSelected;
    private Track track;
    private Score score;
    /**
     * The single beat of the private score; its notes are replaced on each tap.
     */
    private Beat beatPlayed;
    /**
     * Created on the first tap and dropped again by releaseConductor.
     */
    private Conductor conductor;
    private float interspace;
    /**
     * Cached result of oneChordAtLeast(), refreshed in setTrack; onLayout does nothing while it is
     * false.
     */
    private boolean oneChordAtLeast;
    /**
     * Used only to size the strip diagrams; the large diagram is sized from the track's own string
     * count.
     */
    private int stringCount;
    private boolean touchEnabled;
    private TextView infoView;
    private Timer infoTimer;

    /**
     * These margins are static and shared by every instance; each construction overwrites them
     * with pixel values in initMetricVars.
     */
    static int margin_y = 6;
    static int margin_x = PlayerActivity.deviceIsInPhoneMode() ? 12 : 36;
    static int chord_name_height = 42;

    public ChordDiagramsFragmentView(Context context) {
        super(context);
        this.interspace = 12f;
        this.oneChordAtLeast = false;
        this.stringCount = 6;
        this.touchEnabled = true;
        this.context = context;
        this.player = PlayerActivity.getInstance();
        initMetricVars();
    }

    public ChordDiagramsFragmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.interspace = 12f;
        this.oneChordAtLeast = false;
        this.stringCount = 6;
        this.touchEnabled = true;
        this.context = context;
        this.player = PlayerActivity.getInstance();
        initMetricVars();
    }

    private void initMetricVars()
    {
        // Converts dp to pixels, so until the first view is built the static initializers above
        // hold raw dp numbers.
        margin_x = (int) DisplayMetricsHelper.dpToPixel(PlayerActivity.deviceIsInPhoneMode() ? 12 : 36);
        margin_y = (int) DisplayMetricsHelper.dpToPixel(6);
        chord_name_height = (int) DisplayMetricsHelper.dpToPixel(42);
    }

    public void setInterspace(float interspace)
    {
        // Negative values are folded to positive because the interspace is used as a size.
        this.interspace = Math.abs(interspace);
    }

    public void setStringCount(int count)
    {
        stringCount = count;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        this.contentView = (IOSLinearLayout) findViewById(R.id.chord_diagram_content);
        this.scrollView = (ChordDiagramsScrollView) findViewById(R.id.chord_diagram_scroll);
        scrollView.setSmoothScrollingEnabled(true);
        this.contentScrollView = (IOSLinearLayout) findViewById(R.id.chord_diagram_scrollContent);
        contentScrollView.setEnabled(false);
        this.separatorView = (IOSLinearLayout) findViewById(R.id.chord_diagram_separator);

        this.degreesView = new ChordDegreesView(context);
        contentView.addView(degreesView);

        this.diagramViewDisplayed = new ChordDiagramView(context);
        diagramViewDisplayed.setConsiderMargin(false);
        diagramViewDisplayed.setDrawNote(true);
        diagramViewDisplayed.setAnimationEnabled(true);
        diagramViewDisplayed.setSoundEnabled(true);
        diagramViewDisplayed.setDelayEnabled(false);
        diagramViewDisplayed.setListener(this);
        diagramViewDisplayed.setColor(FontManager.getColorAttribute(getContext(), R.attr.colorOnSurface));
        diagramViewDisplayed.setMarkColor(FontManager.getColorAttribute(getContext(), R.attr.colorOnPrimary));
        contentView.addView(diagramViewDisplayed);
    }

    /**
     * Returns true as soon as one chord of the track is set to use a diagram; a null track or an
     * empty chord list gives false.
     */
    private boolean oneChordAtLeast()
    {
        if (track == null) {
            return false;
        }

        boolean foundDiagram = false;
        List<Chord> chords = track.getChordCollection();
        for (Chord chord : chords) {
            if (chord.isUseDragram()) {
                foundDiagram = true;
                break;
            }
        }

        return foundDiagram;
    }

    /**
     * Posted from onLayout so the scroll happens after the scroll view has its new size and
     * children.
     */
    private final Runnable runnable = this::scrollToSelectedDiagram;
    /**
     * The no-argument constructor binds the handler to the looper of the thread that constructs
     * this view.
     */
    private final Handler handler = new Handler();

    /**
     * Scrolls the strip just far enough to show the selected diagram plus margin_x on both sides.
     * Example: with a viewport of 0..400 and a padded chord of 350..470, the chord is not
     * contained and its left edge is inside the viewport, so the strip scrolls to 470-400=70 and
     * the padded right edge meets the viewport's right edge.
     */
    private void scrollToSelectedDiagram()
    {
        if (scrollView == null || diagramViewSelected == null)
            return;
        // Visible window in the scroll content's coordinates, which are the coordinates the
        // diagram frames use.
        RectF svRect = new RectF((float) scrollView.getScrollX(), 0, scrollView.getScrollX() + scrollView.getWidth(), scrollView.getHeight());
        RectF chRect = new RectF(diagramViewSelected.frame);
        chRect.left -= margin_x;
        chRect.right += margin_x;
        if (!svRect.contains(chRect)) {
            // The chord sticks out on the left, so its padded left edge is aligned with the
            // viewport's left edge.
            if (svRect.left > chRect.left) {
                scrollView.smoothScrollTo((int) chRect.left, 0);
            }
            else {
                scrollView.smoothScrollTo((int) chRect.right - scrollView.getWidth(), 0);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // buildChordsList removes and recreates every strip view, so this work is limited to
        // layout passes where the size changed.
        if (changed == true && oneChordAtLeast == true) {

            // Layout

            buildInfoView();
            // The strip must exist before the nearest chord is matched against its children. The
            // large diagram must be placed before the degrees panel, which is aligned to its
            // bottom edge.
            buildChordsList(r - l);
            selectedNearestChordOnPlayback();
            placeChordDiagramView();
            placeChordDegreesView();

            // These frames were set in onMeasure and by the place methods; here they are only
            // applied.
            RectF contentFrame = contentView.frame;
            RectF scrollFrame = contentScrollView.frame;
            RectF separatorFrame = separatorView.frame;

            contentView.layout((int) contentFrame.left, (int) contentFrame.top, (int) contentFrame.right, (int) contentFrame.bottom);
            // The scroll view spans from the bottom of the upper content area down to the bottom
            // of this view.
            scrollView.layout((int) contentFrame.left, (int) contentFrame.height(), (int) contentFrame.right, b);
            contentScrollView.layout((int) scrollFrame.left, (int) scrollFrame.top, (int) scrollFrame.right, (int) scrollFrame.bottom);
            separatorView.layout((int) separatorFrame.left, (int) separatorFrame.top, (int) separatorFrame.right, (int) separatorFrame.bottom);

            RectF degViewFrame = degreesView.frame;
            RectF diaViewFrame = diagramViewDisplayed.frame;
            degreesView.layout((int) degViewFrame.left, (int) degViewFrame.top, (int) degViewFrame.right, (int) degViewFrame.bottom);
            diagramViewDisplayed.layout((int) diaViewFrame.left, (int) diaViewFrame.top, (int) diaViewFrame.right, (int) diaViewFrame.bottom);

            int count = contentScrollView.getChildCount();
            for (int i = 0; i < count; i++) {
                ChordDiagramView diagramView = (ChordDiagramView) contentScrollView.getChildAt(i);
                RectF innerFrame = diagramView.getFrame();
                diagramView.layout((int) innerFrame.left, (int) innerFrame.top, (int) innerFrame.right, (int) innerFrame.bottom);
            }
            // The delay lets the new layout settle before the strip scrolls to the selection.
            handler.postDelayed(runnable, 100);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // On large tablet screens the view is forced square, using the smaller side.
        if (PlayerActivity.deviceIsInTabletMode() && DisplayMetricsHelper.isLargeScreen(getContext())) {
            width = height = Math.min(width, height);
        }

        float interSpace = interspace;
        PointF diagramSize = ChordDiagramView.diagramSizeWithInterspaceNameHeightAndStringCount(interSpace, interSpace, stringCount, false, true);

        // Layout before measurement

        float contentHeight = height - (diagramSize.y + margin_y * 2);

        // The upper area gets the height left after the strip, which is one diagram high plus
        // margin_y above and below; for example, a height of 800, a diagram of 200 and a margin of
        // 6 leave 588.
        RectF contentFrame = contentView.getFrame();
        contentFrame.set(0f, 0f, width, contentHeight);
        contentView.setFrame(contentFrame);

        RectF separatorFrame = separatorView.getFrame();
        // A 2-pixel separator sits exactly at the boundary between the content area and the strip.
        separatorFrame.set(0f, contentHeight, width, contentHeight + 2f);
        separatorView.setFrame(separatorFrame);

        // Measure scroll view

        int count = contentScrollView.getChildCount();
        for (int i = 0; i < count; i++) {
            ChordDiagramView diagramView = (ChordDiagramView) contentScrollView.getChildAt(i);
            // Each strip diagram is measured at exactly the diagram size, matching the frame
            // buildChordsList gives it.
            measureChild(diagramView, MeasureSpec.makeMeasureSpec((int) diagramSize.x, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec((int) diagramSize.y, MeasureSpec.EXACTLY));
        }

        setMeasuredDimension(width, height);
    }

    public void buildInfoView()
    {
        // Any earlier hint label is removed first so repeated layouts do not stack labels in the
        // content area.
        if (contentView == null) {
            return;
        }

        if (infoView != null) {
            contentView.removeView(infoView);
            infoView = null;
        }

        if (infoTimer != null) {
            infoTimer.cancel();
            infoTimer = null;
        }

        infoView = new TextView(context);
        infoView.setTextSize(15);
        infoView.setBackgroundColor(Color.GRAY);
        infoView.setText(R.string.tap_to_play);
        contentView.addView(infoView);
    }

    /**
     * Creates one strip view per diagram chord, placed side by side from margin_x/2 with no gaps.
     * It then either centres the row in the given width or widens the scroll content to fit the
     * row. Chords without a diagram are skipped, and strip order follows the track's chord
     * collection.
     */
    public void buildChordsList(int width)
    {
        if (track == null || contentScrollView == null) {
            return;
        }

        contentScrollView.removeAllViews();

        List<Chord> chords = track.getChordCollection();
        float interSpace = interspace;

        PointF diagramSize = ChordDiagramView.diagramSizeWithInterspaceNameHeightAndStringCount(interSpace, interSpace, stringCount, false, true);

        int chordWidth = 0;
        int origin = margin_x / 2;
        int offset = origin;
        int count = chords.size();
        for (int i = 0; i < count; i++) {
            Chord chord = chords.get(i);
            if (chord.isUseDragram()) {
                ChordDiagramView chordDiagramView = new ChordDiagramView(context);
                chordDiagramView.setListener(this);
                chordDiagramView.setInterspace(interspace);
                chordDiagramView.setChord(chord);
                chordDiagramView.setConsiderMargin(false);
                chordDiagramView.setConsiderPadding(true);
                chordDiagramView.setColor(FontManager.getColorAttribute(getContext(), R.attr.colorOnSurface));
                chordDiagramView.setMarkColor(FontManager.getColorAttribute(getContext(), R.attr.colorOnPrimary));

                RectF frame = new RectF(offset, margin_y, offset + diagramSize.x, margin_y + diagramSize.y);
                chordDiagramView.setFrame(frame);
                chordDiagramView.setEnabled(touchEnabled);
                contentScrollView.addView(chordDiagramView);
                offset += (int) diagramSize.x;
            }
        }

        // Total row width, including a half margin at each end.
        chordWidth = offset + (margin_x / 2);

        int scrollWidth = width;
        // The row fits. Example: width 1000, margin_x 36 and three diagrams 100 wide give offset
        // 318 and chordWidth 336; subtracting margin_x leaves 300, so the diagrams start at
        // 500-150=350, then 450 and 550, centred without end margins.
        if (chordWidth <= scrollWidth) {
            offset = 0;
            chordWidth -= margin_x;
            count = contentScrollView.getChildCount();
            for (int i = 0; i < count; i++) {
                ChordDiagramView chordDiagramView = (ChordDiagramView) contentScrollView.getChildAt(i);

                int x = (width / 2) - (chordWidth / 2);
                x += offset;

                RectF frame = chordDiagramView.getFrame();
                frame.left = x;
                frame.right = frame.left + diagramSize.x;
                chordDiagramView.setFrame(frame);

                offset += (int) diagramSize.x;
            }
        }
        else {
            // The row is too wide, so the content takes the row's width and the scroll view can
            // scroll it.
            scrollWidth = chordWidth;
        }

        // The strip height matches the one onMeasure subtracts from the content area.
        contentScrollView.setFrame(new RectF(0f, 0f, scrollWidth, diagramSize.y + (margin_y * 2)));
    }

    /**
     * Sizes the large diagram to the upper content area and centres it. Large screens use 75% of
     * the width, the full name height and a height reduced by margin_y at top and bottom. Small
     * screens use 75% of the width with the full name height in portrait, and the full area with
     * half the name height in landscape.
     */
    private void placeChordDiagramView()
    {
        if (track == null || diagramViewDisplayed == null) {
            return;
        }

        // Shadows the field, so the large diagram is sized for the track's real string count.
        int stringCount = track.stringCount();
        boolean largeScreen = DisplayMetricsHelper.isLargeScreen(getContext());
        boolean onVertical = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);

        float nameHeight;
        PointF availableSpace;
        if (largeScreen) {
            nameHeight = chord_name_height;
            availableSpace = new PointF(contentView.frame.width() * 0.75f, contentView.frame.height() - margin_y * 2);
        }
        else {
            availableSpace = new PointF(contentView.frame.width(), contentView.frame.height());
            if (onVertical) {
                availableSpace.x *= 0.75f;
                nameHeight = chord_name_height;
            }
            else {
                nameHeight = chord_name_height / 2f;
            }
        }

        float interSpace = 0f;
        // The interspace is derived from whichever dimension is smaller; an area of 300 by 500 is
        // fitted by width.
        if (availableSpace.x < availableSpace.y) {
            interSpace = ChordDiagramView.interSpaceWithDiagramWidthAndStringCount(availableSpace.x, stringCount, nameHeight, false);
        }
        else {
            interSpace = ChordDiagramView.interSpaceWithDiagramHeightAndStringCount(availableSpace.y, stringCount, nameHeight, false, false);
        }

        PointF diagramSize = ChordDiagramView.diagramSizeWithInterspaceNameHeightAndStringCount(interSpace, nameHeight, stringCount, false, false);

        // Centred vertically within the available height and horizontally within the full content
        // width.
        float y = (availableSpace.y / 2f) - (diagramSize.y / 2f);
        diagramViewDisplayed.setFrame(new RectF(contentView.frame.width() / 2f - diagramSize.x / 2f, y, contentView.frame.width() / 2f + diagramSize.x / 2f, diagramSize.y + y));
        diagramViewDisplayed.setInterspace(interSpace);
        diagramViewDisplayed.setNameHeight(nameHeight);
        diagramViewDisplayed.requestLayout();
    }

    /**
     * Keeps the panel's current size and moves it near the left edge. In vertical mode, which
     * large screens always use, its bottom lines up with the large diagram's bottom. Otherwise it
     * is centred vertically and its left margin is doubled.
     */
    private void placeChordDegreesView()
    {
        if (degreesView == null || diagramViewDisplayed == null) {
            return;
        }

        boolean largeScreen = DisplayMetricsHelper.isLargeScreen(getContext());
        boolean onVertical = largeScreen || (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);

        degreesView.setOnVertical(onVertical);

        // degreesFrame is the view's own frame object, so the edits below change it in place.
        RectF degreesFrame = degreesView.frame;
        float height = degreesFrame.height();
        float width = degreesFrame.width();

        degreesFrame.left =  ChordDegreesView.DEGREEVIEW_X_MARGIN;
        if (onVertical) {
            degreesFrame.top = diagramViewDisplayed.frame.bottom - height;
        }
        else {
            degreesFrame.top = (contentView.frame.height() / 2f) - (height / 2f);
            degreesFrame.left *= 2f;
        }

        degreesFrame.right = degreesFrame.left + width;
        degreesFrame.bottom = degreesFrame.top + height;

        degreesView.frame = degreesFrame;
    }

    /**
     * Selects the diagram chord closest in sounding time to the main player's cursor. For each
     * staff and each of four voices it finds the beat starting exactly at the cursor tick and
     * walks backward and forward to the nearest beats holding a diagram chord. It keeps the
     * closest chord over all voices and selects the strip view showing it.
     */
    private void selectedNearestChordOnPlayback()
    {
        if (player == null) {
            return;
        }

        ScoreRenderer sr = player.getScoreRenderer();
        if (sr == null) {
            return;
        }

        Score score = player.getScore();
        if (score == null) {
            return;
        }

        int barIndex = sr.barIndexOfCursorPosition();
        // A negative cursor bar index falls back to the last bar of the score.
        if (barIndex < 0) {
            barIndex = score.barCount() - 1;
        }

        // resultChord stays null when no voice yields a diagram chord; the first strip view is
        // then chosen below.
        Chord resultChord = null;
        int distance = 1048575; // 16^5 - 1
        int cursorTick = sr.nearestSoundingTickOfCursorInBar(barIndex);

        for (int staffIndex = 0; staffIndex < track.getStaffCount(); staffIndex++) {
            Bar bar = track.getBarAtIndexAndStaffIndex(barIndex, staffIndex);
            for (int voiceIndex = 0; voiceIndex < 4; voiceIndex++) {

                Voice voice = bar.getVoiceAtIndex(voiceIndex);
                if (voice == null) {
                    continue;
                }

                Beat endBeat = null;
                Beat startBeat = null;

                // Find the beat sounding at the cursor tick
                for (Beat beat : voice.getBeats()) {

                    // Only a beat starting exactly at the cursor tick counts, and the loop stops
                    // at the first later beat; if no beat matches, both walks are skipped and the
                    // voice is passed over.
                    if (beat.getSoundingTime() < cursorTick)
                        continue;
                    else if (beat.getSoundingTime() > cursorTick)
                        break;

                    startBeat = beat;
                    break;
                }

                endBeat = startBeat;

                // Search backward
                int deltaA = 0;
                // Distances include the starting beat's own duration, so a chord on the cursor
                // beat itself gives equal deltaA and deltaB and is picked through startBeat.
                while (startBeat != null) {
                    deltaA += startBeat.getSoundingDuration();
                    if (startBeat.getChordId() != null && startBeat.chord().isUseDragram()) {
                        break;
                    }
                    else {
                        startBeat = startBeat.previousBeat();
                    }
                }

                // Search forward
                int deltaB = 0;
                while (endBeat != null) {
                    deltaB += endBeat.getSoundingDuration();
                    if (endBeat.getChordId() != null && endBeat.chord().isUseDragram()) {
                        break;
                    }
                    else {
                        endBeat = endBeat.nextBeat();
                    }
                }

                // Both are null when no beat starts at the cursor tick or no diagram chord lies in
                // either direction.
                if (startBeat == null && endBeat == null)
                    continue;
                else if (startBeat != null && endBeat != null) {
                    // Example: a 480-tick cursor beat without a chord, a previous chord beat of
                    // 480 and a next chord beat of 240 give deltaA 960 and deltaB 720, so the
                    // forward chord wins. An equal distance in a later voice is skipped, so the
                    // earlier find is kept.
                    if (distance <= Math.min(deltaA, deltaB))
                        continue;

                    distance = Math.min(deltaA, deltaB);
                    if (deltaA <= deltaB)
                        resultChord = startBeat.chord();
                    else
                        resultChord = endBeat.chord();
                }
                else if (startBeat != null) {
                    if (distance <= deltaA)
                        continue;
                    distance = deltaA;
                    resultChord = startBeat.chord();
                }
                else if (endBeat != null) {
                    if (distance <= deltaB)
                        continue;
                    distance = deltaB;
                    resultChord = endBeat.chord();
                }
            }
        }

        ChordDiagramView diagramView = null;
        if (resultChord != null) {
            int count = contentScrollView.getChildCount();
            for (int i = 0; i < count; i++) {
                ChordDiagramView aView = (ChordDiagramView) contentScrollView.getChildAt(i);
                // Strip views are matched with Chord.compare, and the first matching view is
                // taken.
                if (resultChord.compare(aView.getChord())) {
                    diagramView = aView;
                    break;
                }
            }
        }
        else {
            // No chord found, take the first one
            diagramView = (ChordDiagramView) contentScrollView.getChildAt(0);
        }

        // updateDiagramViewDisplayed returns without change when no view matched or the strip is
        // empty.
        updateDiagramViewDisplayed(diagramView);
        // Both views are re-placed because the displayed chord may have changed.
        placeChordDiagramView();
        placeChordDegreesView();
    }

    /**
     * Builds a private playback score for tapped chords: one track, one master bar, one voice and
     * one beat at tempo 96, tuned with the first tuning listed for the track's instrument type.
     * The beat is set up as a downward brush strum.
     */
    public void initScoreAndAudio()
    {
        if (track == null) {
            return;
        }

        // The type string is normalised to a key of the exporter's tuning table before lookup; a
        // type containing "gtr" or "-bass" loses its first two characters.
        String trackType = track.getInstrType();
        if (trackType.contains("gtr") || trackType.contains("-bass")) {
            trackType = trackType.substring(2);
        }
        if (trackType.equals("vla") || trackType.equals("ctbass") || trackType.equals("vln") || trackType.equals("cello")) {
            trackType += "4";
        }
        else if (trackType.equals("mndln8")) {
            trackType = "mndln4";
        }

        // With no tuning for the key, the method returns before building anything.
        List<Hashtable<String, String>> tunings = (List<Hashtable<String, String>>) GPXExporter.getTuningFromString(getContext()).get(trackType);
        if (tunings == null || tunings.size() == 0) {
            return;
        }

        Score score = new Score();
        Track track = new Track();
        Bar bar = new Bar();
        MasterBar masterBar = new MasterBar();
        Voice voice = new Voice();
        Beat beat = new Beat();

        score.addTrack(track);
        score.setTempo(96);

        track.setStaffCount(1);
        track.setStringed(true);
        // The private track uses the real track's soundbank.
        track.setSoundbank(this.track.getSoundbank());

        Hashtable<String, String> dictionary = tunings.get(0);
        // The tuning entry is a space-separated list of integers, one per string of the private
        // track; a non-numeric entry makes parseInt throw NumberFormatException.
        String[] tuningArray = dictionary.get("tuning").split(" ");

        List<Integer> tuning = new ArrayList<>();
        for (String string : tuningArray) {
            tuning.add(Integer.parseInt(string));
        }

        track.setTuning(tuning);

        score.addMasterBar(masterBar);
        track.addBarAtStaffIndex(bar, 0);
        bar.setVoiceAtIndex(voice, 0);
        voice.addBeat(beat);

        beatPlayed = voice.getBeatAtIndex(0);
        beatPlayed.setBrush(true);
        beatPlayed.setBrushIsUp(false);
        // The brush length is half the beat, scaled by string count over six: a seven-entry tuning
        // on a 960-tick beat gives 480 * 7/6 = 560 ticks.
        float ratio = tuningArray.length / 6f;
        float value = (beatPlayed.theoricTickDuration() / 2f);
        value *= ratio;
        beatPlayed.setBrushDurationInTicks((int) value);

        this.score = score;
        // Beat timing is computed only once the whole structure has been assembled.
        this.score.computeBeatsTime();
    }

    /**
     * Loads the chord's fingering into the private beat and restarts playback from bar 0. Does
     * nothing until initScoreAndAudio has created the beat.
     */
    public void initAndPlayChord(Chord chord)
    {
        if (beatPlayed == null || chord == null) {
            return;
        }

        // One conductor is kept per score; releaseConductor clears it so the next tap binds a new
        // one to the current score.
        if (conductor == null) {
            conductor = new Conductor(0);
            conductor.setScore(score);
            conductor.setPlayWhileEditing(true);
        }

        synchronized (beatPlayed) {
            // The beat holds only the chord tapped last.
            beatPlayed.getNotes().clear();
            List<Map<String, String>> chordFrets = chord.getFrets();
            int count = chordFrets.size();
            for (int i = 0; i < count; i++) {
                Map<String, String> chordNote = chordFrets.get(i);
                String str = chordNote.get("string");
                // A missing string or fret value defaults to 0, and a negative string is skipped.
                int string = str != null ? Integer.parseInt(str) : 0;
                if (string < 0) {
                    continue;
                }
                Note note = new Note();
                note.setString(string);
                String fr = chordNote.get("fret");
                note.setFret(fr != null ? Integer.parseInt(fr) : 0);
                beatPlayed.addNote(note);
            }

            // Pause, seek and play in this order restart the strum from the beginning even if the
            // previous one is still playing.
            if (conductor.isPlaying()) {
                conductor.pause();
            }
            conductor.seekToBar(0);
            conductor.play();
        }
    }

    public void setTrack(Track t)
    {
        // The order matters: the flag is cached for layout, the old conductor is released, then
        // the new score is built for the new track.
        track = t;
        oneChordAtLeast = oneChordAtLeast();
        // The old conductor holds the previous score, so it is stopped before the score is
        // rebuilt.
        releaseConductor();
        initScoreAndAudio();

        if (diagramViewDisplayed != null) {
            diagramViewDisplayed.setTrack(track);
        }
    }

    public void releaseConductor()
    {
        // Does nothing if no chord has been played since the last release.
        if (conductor == null) {
            return;
        }
        conductor.pause();
        conductor = null;
    }

    @Override
    public void chordDiagramViewOnClick(ChordDiagramView chordDiagram) {
        if (chordDiagram == null) {
            return;
        }

        // Selection changes only for a different strip view; tapping the large diagram or the
        // current selection only plays its chord.
        if (diagramViewSelected != chordDiagram && chordDiagram != diagramViewDisplayed) {
            if (diagramViewSelected != null) {
                diagramViewSelected.setColorEnabled(false);
                diagramViewSelected.invalidate();
            }
            updateDiagramViewDisplayed(chordDiagram);
        }

        if (chordDiagram.isSoundEnabled()) {
            // Main score playback is paused before the chord plays.
            if (player != null && player.isPlaying()) {
                player.pauseAudio();
            }

            initAndPlayChord(chordDiagram.getChord());
        }
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        return true;
    }

    @Override
    public boolean chordDiagramTouchIsEnabled(ChordDiagramView chordDiagram) {
        // The large diagram always accepts touches; strip diagrams ignore them while the strip is
        // scrolling, so a drag does not play a chord.
        if (chordDiagram == diagramViewDisplayed) {
            return true;
        }

        if (scrollView == null) {
            return true;
        }

        return !scrollView.isScrolling();
    }

    /**
     * Highlights the given view without clearing the previous highlight; chordDiagramViewOnClick
     * does that before calling.
     */
    private void updateDiagramViewDisplayed(ChordDiagramView chordDiagram)
    {
        if (chordDiagram == null) {
            return;
        }

        diagramViewSelected = chordDiagram;
        diagramViewSelected.setColorEnabled(true);
        diagramViewSelected.invalidate();

        scrollToSelectedDiagram();

        diagramViewDisplayed.setChord(diagramViewSelected.getChord());
        diagramViewDisplayed.invalidate();

        int degreeCount;
        if (degreesView.getChord() == null) {
            // -1 marks the absence of a previous chord and matches neither condition below, so the
            // first selection never re-places the diagram.
            degreeCount = -1;
        }
        else {
            degreeCount = degreesView.getChord().degreeCount();
        }
        Chord chord = diagramViewDisplayed.getChord();
        degreesView.setChord(chord);

        // The large diagram is re-placed only when the chord switches between having degrees and
        // having none.
        if (degreeCount > 0 && chord.degreeCount() == 0 || degreeCount == 0 && chord.degreeCount() > 0) {
            placeChordDiagramView();
        }

        degreesView.invalidate();
    }

}
