/*
 * Defines the four lock-state codes 0 to 3 and a source-only marker annotation for int parameters
 * that take them.
 */
package com.prilevio.guitarpro.core;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class AnnotationLockType {

    public static final int NOT_LOCKED = 0;

    public static final int FINALIZED = 1;

    public static final int EDIT_LOCKED = 2;

    public static final int OPEN_LOCKED = 3;

    @Retention(RetentionPolicy.SOURCE)
    public @interface LockType {

    }

    /**
     * The constructor only prints the given code to standard output; it keeps no field, so the
     * object carries no lock state.
     */
    public AnnotationLockType(@LockType int aLockType) {

        System.out.println("Display :" + aLockType);
    }

}
