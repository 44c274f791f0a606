/*
 * Waits for a LiveData value: it observes forever, idles the main looper and sleeps 10 ms between
 * up to 1000 rounds until a value passes accept. The observer is removed in every case, and the
 * method returns the accepted value or fails with the last value in the message.
 */
package com.prilevio.guitarpro.testutil;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import java.util.function.Predicate;

/** Observes a LiveData on the main looper until it holds a value that passes the test. */
public final class LiveDataValue {
    private LiveDataValue() {
    }

    public static <T> T await(LiveData<T> live, Predicate<T> accept) {
        // Arrays let the observer lambda record its result; got is kept apart from box so that an
        // accepted null is still told apart from no value at all.
        Object[] box = new Object[1];
        boolean[] got = new boolean[1];
        Observer<T> observer = value -> {
            if (accept.test(value)) {
                box[0] = value;
                got[0] = true;
            }
        };
        live.observeForever(observer);
        try {
            for (int i = 0; i < 1000 && !got[0]; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                if (!got[0]) {
                    Thread.sleep(10);
                }
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        } finally {
            live.removeObserver(observer);
        }
        if (!got[0]) {
            throw new AssertionError("no accepted value, last: " + live.getValue());
        }
        @SuppressWarnings("unchecked") T value = (T) box[0];
        return value;
    }

    /**
     * Returns the first non-null value.
     */
    public static <T> T await(LiveData<T> live) {
        return await(live, value -> value != null);
    }
}
