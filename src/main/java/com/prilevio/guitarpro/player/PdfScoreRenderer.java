/*
 * Lays the score out on fixed page-sized canvases and draws it into an Android PdfDocument,
 * breaking pages where content would pass the bottom edge. exportToPDF walks the content from top
 * to bottom: the header, the chord diagrams, the capo and tuning, then the bars of all six graphic
 * layers, with an accolade at each system start. A break is decided from the bottom of the next
 * item in layout coordinates. pageOffset is then set 12 units above that item's top and subtracted
 * from every later Y, so later items are drawn relative to the new page. The currentPage and
 * pageNumber fields carry the open page between steps. The overrides turn off touch, cursor and
 * scroll handling and fix the orientation to portrait.
 */
package com.prilevio.guitarpro.player;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.util.Pair;

import com.prilevio.guitarpro.rendering.Accolade;
import com.prilevio.guitarpro.rendering.BarRenderer;
import com.prilevio.guitarpro.util.Logging;
import com.prilevio.guitarpro.views.ChordDiagramView;
import com.prilevio.guitarpro.views.IOSView;

import java.util.Locale;

// Renders the score page by page into a PdfDocument.
public class PdfScoreRenderer extends ScoreRenderer {

    /**
     * Sets the tablet layout, a partition size of 0 and a pixel density of 1.0 for rendering onto
     * pages.
     */
    public PdfScoreRenderer(Context context, Object delegate) {
        super(context, delegate);
        isTablet = true;
        partitionSize = 0;
        mPixelDensity = 1.0f;
    }

    /**
     * Counts the pages created so far; 0 means no page is open yet, so startNewPage has nothing to
     * finish.
     */
    private int pageNumber = 0;
    private PdfDocument.Page currentPage;

    /**
     * Finishes the open page if there is one, then starts the next page with a 1-based number and
     * the size given by pageWidth and pageHeight.
     */
    private void startNewPage(PdfDocument document) {
        if (pageNumber != 0) {
            document.finishPage(currentPage);
            currentPage = null;
        }
        pageNumber += 1;
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(pageWidth(), pageHeight(), pageNumber).create();
        currentPage = document.startPage(pageInfo);
    }

    private static final int WidthInPoints = 595;
    private static final int HeightInPoints = 842;

    /**
     * The page size is the point size times getPixelDensity, truncated to int; at a density of 1.0
     * this gives 595 by 842.
     */
    private int pageWidth() {
        return (int)(WidthInPoints * getPixelDensity());
    }

    private int pageHeight() {
        return (int)(HeightInPoints * getPixelDensity());
    }

    /**
     * Draws a view at its frame origin plus the given offsets; save and restore keep the
     * translation from leaking into later draws on the shared page canvas.
     */
    private void renderView(IOSView view, Canvas c, float xBase, float pageOffset) {
        RectF frame = view.getFrame();
        c.save();
        c.translate(frame.left + xBase, frame.top + pageOffset);
        view.draw(c);
        c.restore();
    }

    /**
     * Scans the same bar index in all six layers and returns the largest bottom as first and the
     * smallest top as second; if no layer has that bar, both keep their starting values.
     */
    private Pair<Float, Float> barRendererBounds(final int barIndex) {
        // top most Y and bottom most Y for a bar renderer.
        // This is not so straightforward because bar renderers from different layers
        // don't always render at the same position in Y

        float minTop = Float.MAX_VALUE;
        float maxBottom = Float.MIN_VALUE;

        for (int layerIndex = 0; layerIndex < 6; ++layerIndex) {
            BarRendererList barRenderers = graphicLayer[layerIndex];
            if (barRenderers != null && barRenderers.size() > barIndex) {
                BarRenderer barRenderer = barRenderers.get(barIndex);
                RectF frame = barRenderer.getFrame();
                maxBottom = Math.max(frame.top + frame.height(), maxBottom);
                minTop = Math.min(frame.top, minTop);
            }
        }
        return Pair.create(maxBottom, minTop);
    }

    /**
     * Draws the whole score and finishes the last page; the caller owns the document and must
     * write and close it afterwards.
     */
    public void exportToPDF(PdfDocument document) {
        startNewPage(document);

        if (header != null) {
            renderView(header, currentPage.getCanvas(), 0, 0);
        }

        float pageOffset = 0;

        // Chord diagrams are drawn one at a time so that a page break can fall between them; maxY
        // keeps a running maximum of their bottoms in layout coordinates.
        if (chordDiagramsLayout != null) {
            int childCount =chordDiagramsLayout.getChildCount();
            float maxY = Float.MIN_VALUE;
            RectF frame = chordDiagramsLayout.getFrame();
            if (childCount > 0) {
                for (int i = 0; i < childCount; i++) {
                    View view = chordDiagramsLayout.getChildAt(i);
                    if (view instanceof ChordDiagramView) {
                        RectF chordDiagramFrame = ((ChordDiagramView)view).getFrame();
                        maxY = Math.max(frame.top + chordDiagramFrame.top + chordDiagramFrame.height(), maxY);
                        // Example: with a pageOffset of 0 and a page height of 842, a diagram
                        // whose layout top is 900 and bottom is 960 starts a new page, pageOffset
                        // becomes 888 and the diagram is drawn at Y 12.
                        if (maxY > pageOffset + pageHeight()) {
                            startNewPage(document);
                            pageOffset = frame.top + chordDiagramFrame.top - 12;
                        }
                        // renderView adds the child's own frame origin, so the child lands at the
                        // layout origin plus its position inside the layout, shifted up by
                        // pageOffset.
                        renderView((IOSView)view, currentPage.getCanvas(),
                            frame.left, frame.top - pageOffset);
                    }
                }
            }
        }

        // Bar 0 is checked before the capo and tuning are drawn, so when it does not fit they move
        // with it to the new page.
        Pair<Float, Float> barRendererBounds  = barRendererBounds(0);

        if (barRendererBounds.first > pageOffset + pageHeight()) {
            startNewPage(document);
            pageOffset = barRendererBounds.second - 12;
        }

        if (capo != null) {
            // Weird : why do we need to add capo.frame.height here ?
            renderView(capo, currentPage.getCanvas(), 0, -pageOffset + capo.getFrame().height());
        }

        if (tuning != null) {
            renderView(tuning, currentPage.getCanvas(), 0, -pageOffset);
        }

        Typeface typeface = Typeface.createFromAsset(context.getResources().getAssets(),"fonts/guitarpro-android.ttf");
        Paint paint = new Paint();
        paint.setTextSize(80);
        paint.setTypeface(typeface);
        paint.setColor(Color.BLACK);

        // With no score, barCount is 0 and only the header, diagrams, capo and tuning are drawn.
        int barCount = score != null ? score.barCount() : 0;
        int accoladeCount = accolades.size();
        int accoladeIndex = 0;

        for (int barIndex = 0 ; barIndex < barCount; ++barIndex) {

            // A bar whose lowest layer would pass the page bottom starts a new page, and its
            // highest layer is placed 12 units below the top.
            barRendererBounds  = barRendererBounds(barIndex);

            if (barRendererBounds.first > pageOffset + pageHeight()) {
                startNewPage(document);
                pageOffset = barRendererBounds.second - 12;
            }

            Canvas c = currentPage.getCanvas();

            // Accolades are matched to systems by order only: a main-layer bar starts a system
            // when it has no previous bar or its previous bar ends one, and each such start uses
            // up the next accolade until the list runs out.
            BarRendererList barRenderers = graphicLayer[mainLayerIndex];

            if (barRenderers != null && barIndex < barRenderers.size()) {
                BarRenderer barRenderer = barRenderers.get(barIndex);
                if (accoladeIndex < accoladeCount &&
                    (barRenderer.getPreviousBarRenderer() == null || barRenderer.getPreviousBarRenderer().isLastBarOfSystem())) {
                // Render Accolade at the start of each system
                    c.save();
                    Accolade accolade = accolades.get(accoladeIndex);
                    c.translate(accolade.getFrame().left, accolade.getFrame().top - pageOffset);
                    accolade.draw(c);
                    c.restore();
                    accoladeIndex += 1;
                }
            }

            // Each layer's renderer for this bar is drawn, clipped to the frame size, so drawing
            // outside the bar's frame does not reach the page.
            for (int layerIndex = 0; layerIndex < 6; ++layerIndex) {
                barRenderers = graphicLayer[layerIndex];
                if (barRenderers != null && barRenderers.size() > barIndex) {
                    BarRenderer barRenderer = barRenderers.get(barIndex);
                    RectF frame = barRenderer.getFrame();

                    c.save();
                    c.translate(frame.left, frame.top - pageOffset);
                    c.clipRect(0, 0, frame.width(), frame.height());
                    barRenderer.draw(c);
                    Logging.d(String.format(Locale.getDefault(), "(bar %d is (%f %f %f %f) page offset: %f",
                        barIndex, frame.left, frame.top, frame.right, frame.bottom, pageOffset));
                    c.restore();
                }
            }

        }

        // Closes the last open page; currentPage is null afterwards.
        document.finishPage(currentPage);
        currentPage = null;
    }

    @Override
    protected ScoreViewLayout initScoreViewLayout() {
        ScoreViewLayout scoreViewLayout = new ScoreViewLayout(context);
        int pageWidth = pageWidth();
        int pageHeight = pageHeight();
        scoreViewLayout.setLayoutParams(new ViewGroup.LayoutParams(pageWidth, pageHeight));

        scoreViewLayout.measure(View.MeasureSpec.makeMeasureSpec(pageWidth, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(pageHeight, View.MeasureSpec.EXACTLY));
        scoreViewLayout.requestLayout();

        return scoreViewLayout;
    }

    /**
     * No touch or scroll listeners are attached for PDF output.
     */
    @Override
    protected void initListeners() {
    }

    /**
     * Left empty, so cursor refreshes have no effect here.
     */
    @Override
    public void refreshCursorAnimated(boolean needToScroll, boolean alreadyVisible) {

    }

    /**
     * Always portrait, whatever the device orientation is.
     */
    @Override
    protected int currentOrientation() {
        return Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Left empty, so no metrics are recomputed here.
     */
    @Override
    protected void computeMetricsVars() {
    }

    @Override
    protected void computeScoreViewScrollHeight() {
    }

    /**
     * Fixed offsets of 33 units for the first and the last bar, whatever the density.
     */
    public float firstBarOffset() {
        return 33f;
    }

    @Override
    protected float lastBarOffset() {
        return 33f;
    }

    @Override
    public PointF placeBarRenderersForOrientation(int orientation) {
        // The PDF renderer always uses the tablet layout.
        updateForDiagramListAtBeginning();

        // Calls updateForDiagramListAtBeginning first, then returns the base placement result
        // unchanged.
        return super.placeBarRenderersForOrientation(orientation);
    }
}
