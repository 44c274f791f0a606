/*
 * Lays out one disabled diagram view for each chord in the track whose isUseDragram flag is set,
 * wrapping them into rows that are centered within a given width. setTrack stores the track and
 * caches whether any chord wants a diagram. buildChordsList then rebuilds every child, writes each
 * child's frame in absolute layout coordinates, and returns the height the rows need. onMeasure
 * and onLayout only read those frames back, so children appear where intended only after
 * buildChordsList has run on the current track.
 */
package com.prilevio.guitarpro.views;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.prilevio.guitarpro.player.PlayerActivity;
import com.prilevio.guitarpro.scorestructure.Chord;
import com.prilevio.guitarpro.scorestructure.Track;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ChordDiagramsLayout extends IOSLinearLayout {

    @SuppressWarnings("UnusedDeclaration")
    private final Context context;
    /**
     * Spacing given to each diagram view and to the size calculation; setInterspace stores its
     * absolute value, so a negative argument still gives positive spacing.
     */
    private float interspace = 12.0f;
    private Track track;
    @SuppressWarnings("FieldCanBeLocal")
    private boolean oneChordAtLeast = false;
    private int stringCount = 6;

    public ChordDiagramsLayout(Context context) {
        super(context);

        this.context = context;
    }

    public ChordDiagramsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
    }

    public void setInterspace(float interspace) {
        this.interspace = Math.abs(interspace);
    }

    public boolean isOneChordAtLeast() {
        return oneChordAtLeast;
    }

    public void setStringCount(int value) {
        stringCount = value;
    }

    /**
     * Scans the chord collection and stops at the first flagged chord; a null track, or a
     * collection with no flagged chord, gives false.
     */
    private boolean oneChordAtLeast() {
        if (track == null) return false;

        boolean res = false;
        Iterator<Chord> iterator = track.getChordCollection().iterator();
        while (iterator.hasNext()) {
            if (iterator.next().isUseDragram()) {
                res = true;
                break;
            }
        }

        return res;
    }

    /**
     * Ignores the bounds passed in and places each child at its stored frame; every child must be
     * a ChordDiagramView or the cast fails.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int _childCount = getChildCount();
        for (int i = 0; i < _childCount; i++) {
            final ChordDiagramView chordDiagramView = (ChordDiagramView)getChildAt(i);
            RectF frame = chordDiagramView.getFrame();
            chordDiagramView.layout((int)frame.left, (int)frame.top, (int)frame.right, (int)frame.bottom);
        }
    }

    /**
     * Width is the parent's spec size whatever the mode, height is the lowest frame bottom among
     * the children (0 with none), and each child is measured exactly at its frame size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth  = MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeight = 0;

        int _childCount = getChildCount();
        for (int i = 0; i < _childCount; i++) {
            final ChordDiagramView chordDiagramView = (ChordDiagramView)getChildAt(i);

            RectF frame = chordDiagramView.getFrame();
            measuredHeight = (int)Math.max(measuredHeight, frame.bottom);

            int forceWidth  = MeasureSpec.makeMeasureSpec((int) frame.width(),  MeasureSpec.EXACTLY);
            int forceHeight = MeasureSpec.makeMeasureSpec((int) frame.height(), MeasureSpec.EXACTLY);
            measureChild(chordDiagramView, forceWidth, forceHeight);
        }

        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    /**
     * A null track returns 0 and leaves the children alone, but existing children are removed
     * before counting, so a track with no flagged chord ends up empty and returns 0.
     */
    public int buildChordsList(int fillWidth) {
        if (track == null) return 0;

        removeAllViews();

        List<Chord> chordList = track.getChordCollection();

        int chordCount = 0;
        Iterator<Chord> chordIterator = chordList.iterator();
        while (chordIterator.hasNext()) {
            if (chordIterator.next().isUseDragram()) chordCount++;
        }

        if (chordCount == 0) return 0;

        // Usable row width is fillWidth minus a margin of 12 on each side in phone mode, or 36
        // otherwise; fillWidth 400 in phone mode gives 376.
        float chordDiagsWidth = fillWidth - 2 * (PlayerActivity.deviceIsInPhoneMode() ? 12 : 36);
        PointF diagramSize = ChordDiagramView.diagramSizeWithInterspaceNameHeightAndStringCount(interspace, interspace, stringCount, true, false);
        int numberOfDiagramsPerLine = (int)Math.floor(chordDiagsWidth / diagramSize.x);
        int numberOfLines = (int)Math.ceil((float)chordCount / (float)numberOfDiagramsPerLine);
        // While the last row would be under half full (rounded up), rows shrink by one diagram.
        // With width 376, diagram width 80 and 9 chords: 4 per row gives 3 rows, and the last
        // holds 9-8=1, which is below 2; 3 per row gives a last row of 3, so the loop stops.
        while (chordCount - (numberOfLines - 1) * numberOfDiagramsPerLine < Math.ceil((float)numberOfDiagramsPerLine / 2.0f)) {
            numberOfDiagramsPerLine--;
            numberOfLines = (int)Math.ceil((float)chordCount / (float)numberOfDiagramsPerLine);
        }

        // For each row, the index of its last diagram and its total width, recorded as the first
        // pass crosses row boundaries.
        int[] lineIndexes    = new int[numberOfLines];
        float[] lineWidths   = new float[numberOfLines];
        int currentLineIndex = 0;

        float chordDiagXPos = 0;

        List<ChordDiagramView> chordDiagramList = new ArrayList<ChordDiagramView>();
        for (int i = 0; i < chordList.size(); i++) {
            Chord chord = chordList.get(i);
            if (chord.isUseDragram()) {

                // First pass places diagrams left-aligned from x 0; when the number already placed
                // reaches a multiple of the row size, the finished row is recorded and x resets.
                int currentChordIndex = chordDiagramList.size();
                if (currentChordIndex > 0 && currentChordIndex % numberOfDiagramsPerLine == 0) {
                    lineIndexes[currentLineIndex] = currentChordIndex - 1;
                    lineWidths[currentLineIndex]  = chordDiagXPos;
                    currentLineIndex++;

                    chordDiagXPos = 0;
                }

                ChordDiagramView chordDiagramView = new ChordDiagramView(context);
                chordDiagramView.setInterspace(interspace);
                chordDiagramView.setChord(chord);

                // Rows stack at diagramSize.y steps below a top margin of 12.
                chordDiagramView.setFrame(new RectF(chordDiagXPos, diagramSize.y * currentLineIndex + 12.0f,
                                                    chordDiagXPos + diagramSize.x, diagramSize.y * currentLineIndex + 12.0f + diagramSize.y));
                chordDiagramView.setEnabled(false);
                chordDiagramList.add(chordDiagramView);

                chordDiagXPos += diagramSize.x;
            }
        }

        int chordDiagramListIndex = 0;
        // The last row is never closed inside the loop, so it is recorded here.
        lineIndexes[currentLineIndex] = chordDiagramList.size() - 1;
        lineWidths[currentLineIndex]  = chordDiagXPos;
        // Second pass shifts each row to center it on fillWidth and adds the views in list order;
        // 3 diagrams of width 80 in fillWidth 400 start at 200-120=80.
        for (int i = 0; i < numberOfLines; i++) {
            float chordDiagPosX = fillWidth / 2.0f - lineWidths[i] / 2.0f;
            while (chordDiagramListIndex <= lineIndexes[i]) {
                ChordDiagramView chordDiagram = chordDiagramList.get(chordDiagramListIndex);
                RectF chordDiagramFrame = chordDiagram.getFrame();
                float chordDiagramFrameWidth = chordDiagramFrame.width();
                chordDiagramFrame.left = chordDiagPosX;
                chordDiagramFrame.right  = chordDiagPosX + chordDiagramFrameWidth;
                chordDiagPosX += chordDiagramFrame.width();
                chordDiagram.setFrame(chordDiagramFrame);
                addView(chordDiagram);
                chordDiagramListIndex++;
            }
        }

        chordDiagramList.clear();

        // Three rows of height 100 request 312, which includes the top margin.
        int requestedViewHeight = (int)(numberOfLines * diagramSize.y) + 12;
        return requestedViewHeight;
    }

    public void setTrack(Track t) {
        track = t;
        oneChordAtLeast = oneChordAtLeast();
    }
}
