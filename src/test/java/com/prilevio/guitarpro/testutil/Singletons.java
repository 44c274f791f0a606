package com.prilevio.guitarpro.testutil;

import com.prilevio.guitarpro.application.LibraryRepository;
import com.prilevio.guitarpro.data.player.PlayerRepository;
import com.prilevio.guitarpro.database.RoomDatabase;

import java.lang.reflect.Field;

/**
 * Robolectric gives each test a new Application in the same class loader; the app's singletons
 * would keep the previous test's one. This drops them so each test starts as a fresh process.
 */
public final class Singletons {
    private Singletons() {
    }

    public static void reset() {
        try {
            Field database = RoomDatabase.class.getDeclaredField("sInstance");
            database.setAccessible(true);
            RoomDatabase open = (RoomDatabase) database.get(null);
            if (open != null) {
                open.close();
            }
            database.set(null, null);
            for (Class<?> type : new Class<?>[]{LibraryRepository.class, PlayerRepository.class}) {
                Field field = type.getDeclaredField("sInstance");
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
