/*
 * Loads a custom TrueType font from the app assets and draws single glyphs of it onto a Canvas,
 * keyed by FontElement, and scales each glyph's geometry for layout. initFont gives the shared
 * Paint the loaded typeface at text size 1024, then fills fontDict with one FontElementInfo per
 * element: its glyph code, two anchor points and a bounding box measured with that Paint. The draw
 * and lookup methods read fontDict, so initFont must run first; before that, drawing does nothing
 * and lookups return null. One eagerly created instance is reached through sharedFontManager. Its
 * drawing context is global state that also steers Stylesheet's size conversions.
 */
package com.prilevio.guitarpro.rendering;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.Log;
import android.util.TypedValue;

import java.util.HashMap;
import java.util.Map;

public class FontManager {

    /**
     * Target of the current rendering. In the switches here and in Stylesheet only PDF gets its
     * own branch, and every other value takes the default pixel path.
     */
    public enum DrawingContext {
        VIEW,
        IMAGE,
        PDF,
        PRINTER,
        FILE,
        OPENGL
    }
    /**
     * Starts as VIEW and changes only through setDrawingContext. Because the instance is shared, a
     * change affects every later draw and every Stylesheet query.
     */
    private DrawingContext mDrawingContext;

    /**
     * Divisor that turns stored anchor and box values into values for a requested size as size /
     * FONT_SCALE, so size 256 returns them unchanged and size 128 halves them.
     */
    private static final float FONT_SCALE = 256.0f;
    /**
     * Multiplier from the requested font size to the Paint text size at draw time. Boxes are
     * measured at 1024 and scaled by size / 256, so the box for size s equals one measured at text
     * size 4 * s, which matches the drawn glyph.
     */
    private static final float CORRECTION = 4.0f;
    public static final String GUITAR_PRO_FONT_ASSET_PATH = "fonts/guitarpro-android.ttf";

    private FontManager() {
        mDrawingContext = DrawingContext.VIEW;
    }

    private static final FontManager instance = new FontManager();

    /**
     * One Paint serves both measuring and drawing. drawFontElementAtPointOfSize and setColor
     * change its size, antialiasing and color in place, so settings from one call carry into the
     * next.
     */
    private final Paint paint = new Paint();
    private Typeface ttfFont = null;

    /**
     * glyph is the character code drawn, the anchors are in units where FONT_SCALE is the full
     * size, and bbox holds the glyph bounds in pixels at text size 1024.
     */
    private class FontElementInfo {
        int glyph;
        PointF leftAnchor;
        PointF rightAnchor;

        RectF bbox;
    }

    /**
     * Filled by initFontElementInfos, and a second initFont call overwrites each entry instead of
     * adding duplicates. An element not registered here is absent, and every lookup method then
     * returns null for it.
     */
    private final Map<FontElement, FontElementInfo> fontDict = new HashMap<>();

    /**
     * Must run after the Paint has its typeface and the 1024 text size, because each registration
     * measures the glyph bounds with that Paint.
     */
    private void initFontElementInfos() {
        setFontInfoOfElementGlyphLeftAnchorRightAnchor(paint, FontElement.OPEN_PARENTHESIS_GHOST, 44, new PointF(0.f, 0.f), new PointF(0.f, 0.f));
        setFontInfoOfElementGlyphLeftAnchorRightAnchor(paint, FontElement.CLOSE_PARENTHESIS_GHOST, 45, new PointF(0.f, 0.f), new PointF(0.f, 0.f));
        setFontInfoOfElementGlyphLeftAnchorRightAnchor(paint, FontElement.DIGIT_0, 48, new PointF(0.f, 0.f), new PointF(0.f, 0.f));
        setFontInfoOfElementGlyphLeftAnchorRightAnchor(paint, FontElement.DIGIT_1, 49, new PointF(0.f, 0.f), new PointF(0.f, 0.f));
        setFontInfoOfElementGlyphLeftAnchorRightAnchor(paint, FontElement.DIGIT_2, 50, new PointF(0.f, 0.f), new PointF(0.f, 0.f));
        setFontInfoOfElementGlyphLeftAnchorRightAnchor(paint, FontElement.DIGIT_3, 51, new PointF(0.f, 0.f), new PointF(0.f, 0.f));
        setFontInfoOfElementGlyphLeftAnchorRightAnchor(paint, FontElement.DIGIT_4, 52, new PointF(0.f, 0.f), new PointF(0.f, 0.f));
        setFontInfoOfElementGlyphLeftAnchorRightAnchor(paint, FontElement.DIGIT_5, 53, new PointF(0.f, 0.f), new PointF(0.f, 0.f));
        setFontInfoOfElementGlyphLeftAnchorRightAnchor(paint, FontElement.DIGIT_6, 54, new PointF(0.f, 0.f), new PointF(0.f, 0.f));
        setFontInfoOfElementGlyphLeftAnchorRightAnchor(paint, FontElement.DIGIT_7, 55, new PointF(0.f, 0.f), new PointF(0.f, 0.f));
        setFontInfoOfElementGlyphLeftAnchorRightAnchor(paint, FontElement.DIGIT_8, 56, new PointF(0.f, 0.f), new PointF(0.f, 0.f));
        setFontInfoOfElementGlyphLeftAnchorRightAnchor(paint, FontElement.DIGIT_9, 57, new PointF(0.f, 0.f), new PointF(0.f, 0.f));
        setFontInfoOfElementGlyphLeftAnchorRightAnchor(paint, FontElement.G_CLEF, 58, new PointF(0.f, 0.f), new PointF(0.f, 0.f));
        setFontInfoOfElementGlyphLeftAnchorRightAnchor(paint, FontElement.F_CLEF, 59, new PointF(0.f, 0.f), new PointF(0.f, 0.f));
        setFontInfoOfElementGlyphLeftAnchorRightAnchor(paint, FontElement.C_CLEF, 33, new PointF(0.f, 0.f), new PointF(0.f, 0.f));
        setFontInfoOfElementGlyphLeftAnchorRightAnchor(paint, FontElement.NEUTRAL, 93, new PointF(0.f, 0.f), new PointF(0.f, 0.f));
        setFontInfoOfElementGlyphLeftAnchorRightAnchor(paint, FontElement.TAB_CLEF, 34, new PointF(0.f, 0.f), new PointF(0.f, 0.f));

        // Elements with non-zero anchors carry them in FONT_SCALE units, while elements registered
        // with (0, 0) get the origin from both anchor lookups at any size. For example, WHOLE's
        // right anchor (254, 24) at size 128 becomes (127, 12).
        setFontInfoOfElementGlyphLeftAnchorRightAnchor(paint, FontElement.WHOLE, 61, new PointF(0.f, -33.f), new PointF(254.f, 24.f));
        setFontInfoOfElementGlyphLeftAnchorRightAnchor(paint, FontElement.HALF, 65, new PointF(0.f, -33.f), new PointF(254.f, 24.f));
        setFontInfoOfElementGlyphLeftAnchorRightAnchor(paint, FontElement.QUARTER, 66, new PointF(0.f, -33.f), new PointF(255.f, 33.f));
        setFontInfoOfElementGlyphLeftAnchorRightAnchor(paint, FontElement.AUGMENTATION_DOT, 46, new PointF(0.f, 0.f), new PointF(0.f, 0.f));
        setFontInfoOfElementGlyphLeftAnchorRightAnchor(paint, FontElement.DEADNOTE, 67, new PointF(0.f, 0.f), new PointF(0.f, 0.f));
        setFontInfoOfElementGlyphLeftAnchorRightAnchor(paint, FontElement.HARMONIC, 85, new PointF(0.f, -33.f), new PointF(255.f, 33.f));
        setFontInfoOfElementGlyphLeftAnchorRightAnchor(paint, FontElement.EMPTY_HARMONIC, 86, new PointF(0.f, -33.f), new PointF(255.f, 33.f));
        setFontInfoOfElementGlyphLeftAnchorRightAnchor(paint, FontElement.CROSS, 94, new PointF(0.f, -33.f), new PointF(255.f, 33.f));
        setFontInfoOfElementGlyphLeftAnchorRightAnchor(paint, FontElement.STRONG_CROSS, 95, new PointF(0.f, -53.f), new PointF(255.f, 33.f));
        setFontInfoOfElementGlyphLeftAnchorRightAnchor(paint, FontElement.CHINA_CROSS, 96, new PointF(0.f, -33.f), new PointF(255.f, 33.f));
        setFontInfoOfElementGlyphLeftAnchorRightAnchor(paint, FontElement.CIRCLE_CROSS, 97, new PointF(0.f, -33.f), new PointF(255.f, 33.f));
        setFontInfoOfElementGlyphLeftAnchorRightAnchor(paint, FontElement.HALF_CROSS, 98, new PointF(0.f, -33.f), new PointF(255.f, 33.f));
        setFontInfoOfElementGlyphLeftAnchorRightAnchor(paint, FontElement.TRIANGLE, 35, new PointF(0.f, -33.f), new PointF(255.f, 33.f));
        setFontInfoOfElementGlyphLeftAnchorRightAnchor(paint, FontElement.EDGE_CROSS, 36, new PointF(0.f, -33.f), new PointF(255.f, 33.f));
        setFontInfoOfElementGlyphLeftAnchorRightAnchor(paint, FontElement.SLASHHEAD, 37, new PointF(0.f, -33.f), new PointF(254.f, 24.f));
        setFontInfoOfElementGlyphLeftAnchorRightAnchor(paint, FontElement.SLASH_WHOLE_HEAD, 38, new PointF(0.f, -33.f), new PointF(254.f, 24.f));
        setFontInfoOfElementGlyphLeftAnchorRightAnchor(paint, FontElement.WHOLE_REST, 32, new PointF(0.f, 0.f), new PointF(0.f, 0.f));
        setFontInfoOfElementGlyphLeftAnchorRightAnchor(paint, FontElement.HALF_REST, 126, new PointF(0.f, 0.f), new PointF(0.f, 0.f));
        setFontInfoOfElementGlyphLeftAnchorRightAnchor(paint, FontElement.QUARTER_REST, 80, new PointF(0.f, 0.f), new PointF(0.f, 0.f));
        setFontInfoOfElementGlyphLeftAnchorRightAnchor(paint, FontElement.EIGHTH_REST, 81, new PointF(0.f, 0.f), new PointF(0.f, 0.f));
        setFontInfoOfElementGlyphLeftAnchorRightAnchor(paint, FontElement.FONTELEMENT_16THREST, 82, new PointF(0.f, 0.f), new PointF(0.f, 0.f));
        setFontInfoOfElementGlyphLeftAnchorRightAnchor(paint, FontElement.FONTELEMENT_32THREST, 83, new PointF(0.f, 0.f), new PointF(0.f, 0.f));
        setFontInfoOfElementGlyphLeftAnchorRightAnchor(paint, FontElement.FONTELEMENT_64THREST, 84, new PointF(0.f, 0.f), new PointF(0.f, 0.f));
        setFontInfoOfElementGlyphLeftAnchorRightAnchor(paint, FontElement.SHARP, 68, new PointF(0.f, 0.f), new PointF(0.f, 0.f));
        setFontInfoOfElementGlyphLeftAnchorRightAnchor(paint, FontElement.FLAT, 69, new PointF(0.f, -56.f), new PointF(0.f, -56.f));
        setFontInfoOfElementGlyphLeftAnchorRightAnchor(paint, FontElement.NATURAL, 70, new PointF(0.f, -56.f), new PointF(0.f, -56.f));
        setFontInfoOfElementGlyphLeftAnchorRightAnchor(paint, FontElement.DOUBLE_SHARP, 95, new PointF(0.f, 0.f), new PointF(0.f, 0.f));
        setFontInfoOfElementGlyphLeftAnchorRightAnchor(paint, FontElement.DOUBLE_FLAT, 69, new PointF(0.f, -56.f), new PointF(0.f, -56.f));
        setFontInfoOfElementGlyphLeftAnchorRightAnchor(paint, FontElement.FLAG, 72, new PointF(0.f, 0.f), new PointF(0.f, 0.f));
        setFontInfoOfElementGlyphLeftAnchorRightAnchor(paint, FontElement.DOUBLE_FLAG, 73, new PointF(0.f, 0.f), new PointF(0.f, 0.f));
        setFontInfoOfElementGlyphLeftAnchorRightAnchor(paint, FontElement.TRIPLE_FLAG, 74, new PointF(0.f, 0.f), new PointF(0.f, 0.f));
        setFontInfoOfElementGlyphLeftAnchorRightAnchor(paint, FontElement.QUADRUPLE_FLAG, 75, new PointF(0.f, 0.f), new PointF(0.f, 0.f));
        setFontInfoOfElementGlyphLeftAnchorRightAnchor(paint, FontElement.INVERTED_FLAG, 76, new PointF(0.f, 0.f), new PointF(0.f, 0.f));
        setFontInfoOfElementGlyphLeftAnchorRightAnchor(paint, FontElement.INVERTED_DOUBLE_FLAG, 77, new PointF(0.f, 0.f), new PointF(0.f, 0.f));
        setFontInfoOfElementGlyphLeftAnchorRightAnchor(paint, FontElement.INVERTED_TRIPLE_FLAG, 78, new PointF(0.f, 0.f), new PointF(0.f, 0.f));
        setFontInfoOfElementGlyphLeftAnchorRightAnchor(paint, FontElement.INVERTED_QUADRUPLE_FLAG, 79, new PointF(0.f, 0.f), new PointF(0.f, 0.f));
        setFontInfoOfElementGlyphLeftAnchorRightAnchor(paint, FontElement.VIBRATO, 90, new PointF(0.f, 0.f), new PointF(0.f, 0.f));
        setFontInfoOfElementGlyphLeftAnchorRightAnchor(paint, FontElement.WIDEVIBRATO, 39, new PointF(0.f, 0.f), new PointF(0.f, 0.f));
        setFontInfoOfElementGlyphLeftAnchorRightAnchor(paint, FontElement.SIMILEMARK, 40, new PointF(0.f, 0.f), new PointF(0.f, 0.f));
        setFontInfoOfElementGlyphLeftAnchorRightAnchor(paint, FontElement.SIMILEMARK_DOUBLE, 41, new PointF(0.f, 0.f), new PointF(0.f, 0.f));
        setFontInfoOfElementGlyphLeftAnchorRightAnchor(paint, FontElement.ARPEGGIO, 42, new PointF(0.f, 0.f), new PointF(0.f, 0.f));
        setFontInfoOfElementGlyphLeftAnchorRightAnchor(paint, FontElement.CODA, 121, new PointF(0.f, 0.f), new PointF(0.f, 0.f));
        setFontInfoOfElementGlyphLeftAnchorRightAnchor(paint, FontElement.SEGNO, 122, new PointF(0.f, 0.f), new PointF(0.f, 0.f));
        setFontInfoOfElementGlyphLeftAnchorRightAnchor(paint, FontElement.FINE, 123, new PointF(0.f, 0.f), new PointF(0.f, 0.f));
        setFontInfoOfElementGlyphLeftAnchorRightAnchor(paint, FontElement.TRIPLETFEEL_8TH, 100, new PointF(0.f, 0.f), new PointF(0.f, 0.f));
        setFontInfoOfElementGlyphLeftAnchorRightAnchor(paint, FontElement.SLIDE, 50, new PointF(0.f, 0.f), new PointF(0.f, 0.f));
        setFontInfoOfElementGlyphLeftAnchorRightAnchor(paint, FontElement.FONTELEMENT_8THSTROKE, 76, new PointF(0.f, 0.f), new PointF(0.f, 0.f));
        setFontInfoOfElementGlyphLeftAnchorRightAnchor(paint, FontElement.FONTELEMENT_16THSTROKE, 77, new PointF(0.f, 0.f), new PointF(0.f, 0.f));
        setFontInfoOfElementGlyphLeftAnchorRightAnchor(paint, FontElement.FONTELEMENT_32THSTROKE, 78, new PointF(0.f, 0.f), new PointF(0.f, 0.f));
    }

    /**
     * Loads the typeface, prepares the Paint for measuring, then builds fontDict. If loading
     * throws a RuntimeException it is only logged and ttfFont keeps its earlier value (null on the
     * first call). The Paint then keeps its current typeface, and the boxes are measured from that
     * font.
     */
    public void initFont(final AssetManager assets) {
        try {
            ttfFont = Typeface.createFromAsset(assets, GUITAR_PRO_FONT_ASSET_PATH );
        } catch (RuntimeException e) {
            Log.e(getClass().getName(), e.getMessage());
        }

        if (ttfFont != null) {
            paint.setTypeface(ttfFont);
        }

        // A large fixed size means the whole-pixel Rect from getTextBounds loses little precision
        // once bboxOfFontElementForSize scales it down.
        paint.setTextSize(1024.f);

        initFontElementInfos();
    }

    DrawingContext getDrawingContext() {
        return mDrawingContext;
    }

    public void setDrawingContext(DrawingContext drawingContext) {
        mDrawingContext = drawingContext;
    }

    /**
     * Builds one FontElementInfo and stores it under e, replacing any earlier entry. The anchor
     * PointF objects are stored as passed.
     */
    private void setFontInfoOfElementGlyphLeftAnchorRightAnchor(Paint paint, FontElement e, int glyph, PointF leftAnchor, PointF rightAnchor) {
        FontElementInfo info = new FontElementInfo();
        info.glyph = glyph;
        info.leftAnchor = leftAnchor;
        info.rightAnchor = rightAnchor;

        Rect rect = new Rect();
        // Measures the one-character string for the glyph code. The integer Rect becomes a RectF
        // so that later scaling keeps fractions.
        paint.getTextBounds(""+(char)glyph, 0, 1, rect);
        info.bbox = new RectF(rect.left, rect.top, rect.right, rect.bottom);

        fontDict.put(e, info);
    }

    public static FontManager sharedFontManager() {
        return instance;
    }

    /**
     * Draws the glyph of e with its baseline origin at p. An unregistered element, which includes
     * every element before initFont, draws nothing. Antialiasing, typeface and text size are set
     * on every call because other callers also change the shared Paint.
     */
    public void drawFontElementAtPointOfSize(Canvas ctx, FontElement e, PointF p, float fontsize) {
        FontElementInfo info = fontDict.get(e);
        if (info == null) return;

        paint.setAntiAlias(true);
        paint.setTypeface(ttfFont);
        // For example, fontsize 16 gives text size 64, the same scale that
        // bboxOfFontElementForSize(e, 16) uses.
        paint.setTextSize(fontsize * CORRECTION);

        switch (mDrawingContext) {
            // For PDF the glyph is turned into an outline Path placed at p and drawn with the
            // Paint, so the canvas receives a vector shape instead of a text run.
            case PDF: {
                Path path = new Path();
                paint.getTextPath(""+(char)info.glyph, 0, 1, p.x, p.y, path);
                ctx.drawPath(path, paint);
                break;
            }
            default:
                ctx.drawText(""+(char)info.glyph, p.x, p.y, paint);
        }
    }

    /**
     * Scaled by size / FONT_SCALE. For example, (0, -33) at size 64 gives (0, -33 * 0.25) =
     * (0, -8.25).
     */
    PointF leftAnchorOfFontElementForSize(FontElement e, float size) {
        FontElementInfo info = fontDict.get(e);
        if (info == null) return null;

        return new PointF(info.leftAnchor.x *(size / FONT_SCALE), info.leftAnchor.y *(size / FONT_SCALE));
    }

    /**
     * Uses the same scaling as leftAnchorOfFontElementForSize: HARMONIC's right anchor (255, 33)
     * at size 32 gives (31.875, 4.125).
     */
    PointF rightAnchorOfFontElementForSize(FontElement e, float size) {
        FontElementInfo info = fontDict.get(e);
        if (info == null) return null;

        return new PointF(info.rightAnchor.x * (size / FONT_SCALE), info.rightAnchor.y * (size / FONT_SCALE));
    }

    /**
     * Scales the box measured at text size 1024 by size / FONT_SCALE, so at size 64 a top of -400
     * becomes -100. Each call returns a new RectF.
     */
    RectF bboxOfFontElementForSize(FontElement e, float size) {
        FontElementInfo info = fontDict.get(e);
        if (info == null) return null;

        return new RectF(info.bbox.left *(size / FONT_SCALE), info.bbox.top*(size / FONT_SCALE), info.bbox.right*(size / FONT_SCALE), info.bbox.bottom*(size / FONT_SCALE));
    }

    /**
     * Treats y as the top of the line, not the baseline: the baseline goes text size minus descent
     * below y. With text size 20 and descent 5, the baseline lands at y + 15. This uses the Paint
     * passed in, not the shared one.
     */
    public static void drawText(Canvas ctx, String text, float x, float y, Paint paint) {
        ctx.drawText(text, x, y - paint.descent() + paint.getTextSize(), paint);
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    /**
     * Resolves a theme attribute, following references, and returns the raw data field as the
     * color. resID must be an attribute id, not a color resource id.
     */
    public static int getColorAttribute(Context context, int resID) {
        TypedValue typedValue = new TypedValue();
        // resolve the attribute
        context.getTheme().resolveAttribute(resID, typedValue, true);
        // return the color
        return typedValue.data;
    }
}
