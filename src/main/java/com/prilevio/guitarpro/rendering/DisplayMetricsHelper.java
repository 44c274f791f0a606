package com.prilevio.guitarpro.rendering;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Process-wide display metrics used for unit conversions.
 */
public class DisplayMetricsHelper {

    private volatile static DisplayMetricsHelper instance;

    private DisplayMetrics metrics = null;

    /***
     * Convert value from one dimension unit to another one. See the TypedValue class for accepted dimensions
     * @param complex_unit Complex unit
     * @param unit_value Value to convert
     * @return new converted value
     */
    private static float convert(int complex_unit, float unit_value) {
        // Before init, values pass through unchanged, so dpToPixel(2) returns 2.
        if (instance == null || instance.metrics == null)
            return unit_value;
        return TypedValue.applyDimension(complex_unit, unit_value, instance.metrics);
    }

    /***
     * Used to prevent multi-thread issues
     * @param displayMetrics DisplayMetrics object
     */
    public static void init(DisplayMetrics displayMetrics) {
        // Double-checked locking on a volatile field. Only the first call stores metrics, and
        // later calls with other metrics are ignored.
        if (instance == null) {
            synchronized (DisplayMetricsHelper.class) {
                if (instance == null) {
                    instance = new DisplayMetricsHelper();
                    instance.metrics = displayMetrics;
                }
            }
        }
    }

    // Few useful, not complete, methods
    public static float dpToPixel(float value) {
        return convert(TypedValue.COMPLEX_UNIT_DIP, value);
    }
    public static float spToPixel(float value) {
        return convert(TypedValue.COMPLEX_UNIT_SP, value);
    }
    public static float dotToPixel(float value) {
        // COMPLEX_UNIT_PT is typographic points, 1/72 inch.
        return convert(TypedValue.COMPLEX_UNIT_PT, value);
    }

    public static float mmToPixel(float value) {
        return convert(TypedValue.COMPLEX_UNIT_MM, value);
    }

    public static boolean isLargeScreen(Context context) {
        int screenLayout = context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK;

        // Only SMALL and NORMAL count as not large. LARGE, XLARGE and UNDEFINED all return true.
        switch (screenLayout) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                return false;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                return false;
            default:
                return true;
        }
    }
}
