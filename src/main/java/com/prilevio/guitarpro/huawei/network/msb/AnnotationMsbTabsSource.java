/*
 * Numbers the tab lists a request can load. MsbTabsRequest passes one back to the listener so it
 * knows which list arrived.
 */
package com.prilevio.guitarpro.huawei.network.msb;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class AnnotationMsbTabsSource {

    @Retention(RetentionPolicy.SOURCE)
    @interface MsbTabsSource {}
    public static final int ALL = 0;
    public static final int FAVORITES = 1;
    public static final int PURCHASES = 2;
    public static final int TAB_OF_DAY = 3;
}
