/*
 * Defines int codes for where a file is stored, and maps each code to a display label. The IntDef
 * annotation lets lint check int parameters marked with it against these six constants.
 */
package com.prilevio.guitarpro.data.model;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class AnnotationLocation {
    /**
     * With SOURCE retention the annotation exists only at compile time, so at runtime these are
     * plain ints.
     */
    @IntDef({LOCAL, MYSONGBOOK, DROPBOX, ONEDRIVE, GOOGLEDRIVE, UNKNOWN})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Location{};
    public static final int LOCAL = 0;
    public static final int MYSONGBOOK = 1;
    public static final int DROPBOX = 2;
    public static final int ONEDRIVE = 3;
    public static final int GOOGLEDRIVE = 4;
    public static final int UNKNOWN = 5;


        /**
         * The constructor only prints the given value and keeps no state.
         */
        public AnnotationLocation(int location) {
            System.out.println("Location :" + location);
        }


    /**
     * UNKNOWN and any value outside 0 to 4 fall through to an empty string, e.g. 5 or -1 gives "".
     */
    public  static  String locationToString(int  loc){
        if(loc == AnnotationLocation.LOCAL) return  "On My Device";
        else if (loc == AnnotationLocation.MYSONGBOOK)  return  "mySongBook";
        else  if(loc == AnnotationLocation.DROPBOX) return "Dropbox";
        else if(loc == AnnotationLocation.ONEDRIVE)  return "OneDrive";
        else if(loc == AnnotationLocation.GOOGLEDRIVE) return "GoogleDrive";
        else return  "";
    }
}
