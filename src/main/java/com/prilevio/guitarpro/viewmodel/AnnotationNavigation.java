/*
 * Defines integer codes for the navigation destinations, RECENT through FILES plus NONE, and the
 * Navigation IntDef, kept only in source, that limits annotated ints to these seven values; the
 * constructor only prints its argument.
 */
package com.prilevio.guitarpro.viewmodel;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class AnnotationNavigation {

    public static final int RECENT = 0;
    public static final int FAVORITE = 1;
    public static final int LOCAL = 2;
    public static final int MSB = 3;
    public static final int NOTEPAD = 4;
    public static final int FILES = 5;
    public static final int NONE = 6;

    public AnnotationNavigation(@Navigation int navigation){
        System.out.println("Navigation :" + navigation);
    }

    @IntDef({RECENT, FAVORITE, LOCAL, MSB, NOTEPAD, FILES, NONE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Navigation {}
}
