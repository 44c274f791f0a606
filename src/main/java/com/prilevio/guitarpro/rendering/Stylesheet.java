/*
 * Central source of layout sizes for rendering. Text sizes in sp and lengths in dp are converted
 * to pixels through DisplayMetricsHelper, except in the PDF drawing context, where the raw numbers
 * are returned. The context is read from the shared FontManager on every call, so it must be set
 * before sizes are queried for a render.
 */
package com.prilevio.guitarpro.rendering;

import com.prilevio.guitarpro.R;

public class Stylesheet {

    /**
     * For example, titleFontSize returns 30 unchanged for PDF and the pixel value of 30 sp
     * otherwise.
     */
    private static float convertSpToPixelInContext(final float value) {
        float value_ = value;
        switch (FontManager.sharedFontManager().getDrawingContext()) {
            case PDF:
                break;
            default:
                value_ = DisplayMetricsHelper.spToPixel(value_);
                break;
        }
        return value_;
    }

    private static float convertDpToPixelInContext(final float value) {
        float value_ = value;
        switch (FontManager.sharedFontManager().getDrawingContext()) {
            case PDF:
                break;
            default:
                value_ = DisplayMetricsHelper.dpToPixel(value_);
                break;
        }
        return value_;
    }

    /**
     * These spacing values ignore the drawing context, and monitoring selects the larger value.
     */
    public static float standardNotationSpacing(final boolean monitoring) { return monitoring ? 8.f : 6.f;}

    public static float tablatureNotationSpacing(final boolean monitoring) { return monitoring ? 13.f : 10.f;}

    public static float notePadTablatureNotationSpacing(final boolean monitoring) { return monitoring ? 19.f : 16.f;}

    public static float bandNotationSpacing() { return 7.f;}

    public static float titleFontSize() { return convertSpToPixelInContext(30.f); }

    public static float subtitleFontSize() { return convertSpToPixelInContext(14.f); }

    public static float artistFontSize() { return convertSpToPixelInContext(16.f); }

    public static float titleTopMargin() { return convertDpToPixelInContext(10.f); }

    public static float headerInnerYMargin() { return convertDpToPixelInContext(4.f); }

    /**
     * PDF uses fixed values, while other contexts convert a physical length in millimetres to
     * pixels.
     */
    public static float stemThickness() {
        switch (FontManager.sharedFontManager().getDrawingContext()) {
            case PDF:
                return 0.72f;
            default:
                return DisplayMetricsHelper.mmToPixel(0.12f);
        }
    }

    public static float staffLineThickness() {
        switch (FontManager.sharedFontManager().getDrawingContext()) {
            case PDF:
                return 0.78f;
            default:
                return DisplayMetricsHelper.mmToPixel(0.13f);
        }
    }

    public static float tempoFontSize() { return convertDpToPixelInContext(8); }

    public static float sectionFontSize() { return convertDpToPixelInContext(14.f); }

    public static float sectionXOffset() { return convertDpToPixelInContext(5.f); }

    public static float navigationBarCursorWidth() { return convertDpToPixelInContext(2.f); }

    public static float playingCursorThickness() { return convertDpToPixelInContext(2.f); }

    /**
     * Returns a color resource id, not a color value, so callers must resolve it through resources
     * before painting.
     */
    public static int playingCursorColor() { return R.color.colorPrimaryLight; }
}
