/*
 * Thin wrappers over android.util.Log that send each message under the single tag "Logging", at
 * the level the method name gives.
 */
package com.prilevio.guitarpro.util;

import android.util.Log;

/**
 * Application-wide logging under one tag.
 */
public class Logging {

    private static final String TAG = "Logging";

    public static void d(String message) {
        // String.valueOf turns a null message, such as a null getLocalizedMessage(), into "null".
        Log.d(TAG, String.valueOf(message));
    }

    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void w(String message) {
        Log.w(TAG, String.valueOf(message));
    }

    public static void i(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void v(String message) {
        Log.v(TAG, String.valueOf(message));
    }
}
