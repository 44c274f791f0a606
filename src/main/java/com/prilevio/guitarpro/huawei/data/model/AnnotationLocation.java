/*
 * Defines the integer codes for where a file lives and turns a code into its display label. The
 * Location annotation lets lint check that only the six listed codes reach annotated parameters.
 * Because its retention is SOURCE, nothing is checked at runtime.
 */
package com.prilevio.guitarpro.huawei.data.model;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class AnnotationLocation {

    public static final int LOCAL = 0;
    public static final int MYSONGBOOK = 1;
    public static final int DROPBOX = 2;
    public static final int ONEDRIVE = 3;
    public static final int GOOGLEDRIVE = 4;
    public static final int UNKNOWN = 5;

    public AnnotationLocation(@Location int location) {
        System.out.println("Location :" + location);
    }

    /**
     * UNKNOWN and any unlisted value fall through to the empty string; for example 2 gives
     * "Dropbox" and 5 gives "".
     */
    public static String locationToString(@Location int location) {
        if (location == LOCAL)
            return "On My Device";
        if (location == MYSONGBOOK)
            return "mySongBook";
        if (location == DROPBOX)
            return "Dropbox";
        if(location == ONEDRIVE)
            return "OneDrive";
        if(location == GOOGLEDRIVE)
            return "GoogleDrive";
        else
            return "";
    }

    @IntDef({LOCAL, MYSONGBOOK, DROPBOX, ONEDRIVE, GOOGLEDRIVE, UNKNOWN})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Location { }

}
