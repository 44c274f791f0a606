/*
 * Converts dp, sp, pt and mm values to pixels using the DisplayMetrics passed to the first init
 * call, and tells whether the screen layout size is larger than normal. Before init, each
 * conversion returns its input unchanged, so 4 dp gives 4.
 */
package com.prilevio.guitarpro.huawei.rendering;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class DisplayMetricsHelper  {
	
	private static volatile DisplayMetricsHelper instance;
	
	private DisplayMetrics metrics = null;
	
	private static float convert(int complexUnit, float value) {
		
		if (instance != null && instance.metrics != null) {
			return TypedValue.applyDimension(complexUnit, value, instance.metrics);
		}
		
		return value;
	}
	
	public static void init(DisplayMetrics metrics) {
		
		// The second null check inside the lock keeps a racing thread from replacing the instance;
		// later init calls are ignored.
		if (instance == null) {
			
			synchronized (DisplayMetricsHelper.class) {
				
				if (instance == null) {
					instance = new DisplayMetricsHelper();
					instance.metrics = metrics;
				}
			}
		}
	}
	
	public static float dpToPixel(float dp) {
		return convert(TypedValue.COMPLEX_UNIT_DIP, dp);
	}
	
	public static float spToPixel(float sp) {
		return convert(TypedValue.COMPLEX_UNIT_SP, sp);
	}

	public static float dotToPixel(float sp) {
		return convert(TypedValue.COMPLEX_UNIT_PT, sp);
	}

	public static float mmToPixel(float sp) {
		return convert(TypedValue.COMPLEX_UNIT_MM, sp);
	}
	
	// large means neither a small nor a normal screen layout
	public static boolean isLargeScreen(Context context) {
    	int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    
    	// Large, extra-large and undefined sizes all count as large.
    	return (screenSize != Configuration.SCREENLAYOUT_SIZE_NORMAL) && (screenSize != Configuration.SCREENLAYOUT_SIZE_SMALL);
	}
}
