/*
 * Integer constants, with a source-only IntDef annotation, naming which set of tabs a request
 * targets: all, favorites, purchases or tab of the day.
 */
package com.prilevio.guitarpro.mysongbook;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class AnnotationMsbTabsSource {

    @IntDef({ALL, FAVORITES, PURCHASES, TAB_OF_DAY })
    @Retention(RetentionPolicy.SOURCE)
    public @interface MsbTabsSource {
    }

    public static final int ALL = 0;
    public static final int FAVORITES = 1;
    public static final int PURCHASES = 2;
    public static final int TAB_OF_DAY = 3;
}
