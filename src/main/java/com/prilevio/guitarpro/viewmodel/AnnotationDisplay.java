/*
 * Defines the integer codes for which list the library shows, and the Display IntDef, kept only in
 * source, so lint accepts just these seven values where it is used; the constructor only prints
 * the code.
 */
package com.prilevio.guitarpro.viewmodel;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class AnnotationDisplay {

    public static final int RECENT = 0;
    public static final int RECENTLY_ADDED = 1;
    public static final int FAVORITE = 2;
    public static final int SONG = 3;
    public static final int ARTIST = 4;
    public static final int ALBUM = 5;
    public static final int NONE = 6;

    public AnnotationDisplay(@Display int display){
        System.out.println("Display :" + display);
    }

    @IntDef({RECENT, RECENTLY_ADDED, FAVORITE, SONG, ARTIST, ALBUM, NONE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Display {}
}
