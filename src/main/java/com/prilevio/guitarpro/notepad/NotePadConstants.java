/*
 * Holds mutable static layout sizes for the note pad screens. Each one starts as a dip value, and
 * defineButtonsSize replaces it with a device value from DisplayMetricsHelper. Code that reads
 * these fields before that call gets the unconverted numbers. Each assignment recomputes from a
 * literal dp value rather than the current field, so calling it again does not compound the
 * conversion.
 */
package com.prilevio.guitarpro.notepad;

import android.app.Activity;

import com.prilevio.guitarpro.rendering.DisplayMetricsHelper;

public class NotePadConstants {

    public static final long BACKUP_TIME_REFRESH = 30_000;

    /**
     * Proportions, in dip until {@link #defineButtonsSize(Activity)} converts them to pixels.
     */
    public static float NAVIGATION_KEYBOARD_HEIGHT = 45;
    public static float NAVIGATION_KEYBOARD_WIDTH = 35;
    public static float CUSTOM_KEYBOARD_BUTTON_WIDTH = 29;
    public static float CUSTOM_KEYBOARD_BUTTON_HEIGHT = 39;
    public static int FRETBOARD_WIDTH = 1500;
    public static int FRETBOARD_HEIGHT = 220;
    public static int FRETBOARD_NAV_BAR_HEIGHT = 20;
    public static float SLIDE_HAPPENED_LENGHT = 32;
    public static float BRUSH_HAPPENED_LENGHT = 66;
    public static float BEND_HAPPENED_LENGHT = 32;
    public static float EFFECT_MARGIN = 12;
    public static float CUSTOM_KEYBOARD_MARGIN_X = 3;
    public static float CUSTOM_KEYBOARD_MARGIN_Y = 5;
    public static float CUSTOM_KEYBOARD_OFFSET_X = 2;
    public static float CUSTOM_KEYBOARD_OFFSET_Y = 8;
    public static float VIEW_OFFSET = 12;
    public static float STATIC_BEAT_INTERVAL = 46;
    public static float LABEL_WIDTH = 50;
    public static float VIEW_HEIGHT = 60;
    public static float TEXT_SIZE = 20;

    /**
     * Converts units proportions provided in dip image dimensions suitable for the device.
     *
     * @param context activity.
     */
    public static void defineButtonsSize(Activity context) {

        // Only the navigation and custom keyboard button dimensions depend on this flag; every
        // other size converts the same dp value on any screen.
        boolean largeScreen = DisplayMetricsHelper.isLargeScreen(context);

        // On a large screen the height comes from 60 dp instead of the 45 dp default.
        NAVIGATION_KEYBOARD_HEIGHT = DisplayMetricsHelper.dpToPixel(largeScreen ? 60 : 45);
        NAVIGATION_KEYBOARD_WIDTH = DisplayMetricsHelper.dpToPixel(largeScreen ? 50 : 35);

        CUSTOM_KEYBOARD_BUTTON_WIDTH = DisplayMetricsHelper.dpToPixel(largeScreen ? 50 : 29);
        CUSTOM_KEYBOARD_BUTTON_HEIGHT = DisplayMetricsHelper.dpToPixel(largeScreen ? 60 : 39);

        // The int casts truncate the converted values, since the fretboard fields are ints.
        FRETBOARD_WIDTH = (int) DisplayMetricsHelper.dpToPixel(1500);
        FRETBOARD_HEIGHT = (int) DisplayMetricsHelper.dpToPixel(220);
        FRETBOARD_NAV_BAR_HEIGHT = (int) DisplayMetricsHelper.dpToPixel(20);

        SLIDE_HAPPENED_LENGHT = DisplayMetricsHelper.dpToPixel(32);
        BRUSH_HAPPENED_LENGHT = DisplayMetricsHelper.dpToPixel(66);
        BEND_HAPPENED_LENGHT = DisplayMetricsHelper.dpToPixel(32);
        EFFECT_MARGIN = DisplayMetricsHelper.dpToPixel(12);

        // These float fields are cast to int and widened back, dropping the fraction: if
        // dpToPixel(3) returned 4.5, the margin would be 4.0, while EFFECT_MARGIN above keeps its
        // fraction.
        CUSTOM_KEYBOARD_MARGIN_X = (int) DisplayMetricsHelper.dpToPixel(3);
        CUSTOM_KEYBOARD_MARGIN_Y = (int) DisplayMetricsHelper.dpToPixel(5);
        CUSTOM_KEYBOARD_OFFSET_X = (int) DisplayMetricsHelper.dpToPixel(2);
        CUSTOM_KEYBOARD_OFFSET_Y = (int) DisplayMetricsHelper.dpToPixel(8);
        VIEW_OFFSET = (int) DisplayMetricsHelper.dpToPixel(12);

        LABEL_WIDTH = (int) DisplayMetricsHelper.dpToPixel(50);
        VIEW_HEIGHT = (int) DisplayMetricsHelper.dpToPixel(60);
        // STATIC_BEAT_INTERVAL and TEXT_SIZE keep their fractional values, unlike LABEL_WIDTH and
        // VIEW_HEIGHT just above.
        STATIC_BEAT_INTERVAL = DisplayMetricsHelper.dpToPixel(46);
        TEXT_SIZE = DisplayMetricsHelper.dpToPixel(20);
    }
}
